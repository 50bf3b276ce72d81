/*
 * Shows a list of AttributeModel rows, each with a project name, a data value, a percentage, a
 * standard value and an arrow icon. setData replaces the whole backing list and redraws every row.
 * onBindViewHolder then fills each reused MyViewHolder from the item at its position. It picks the
 * icon from the model's state, unless the standard value is empty, in which case the percentage
 * and standard columns show dashes.
 */
package com.landelia.android.activity.lookPlyModel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.lookPlyModel.model.AttributeModel

class AttributeAdapter(var content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(content)
    var list = ArrayList<AttributeModel>()
    var mLayoutManager: LinearLayoutManager? = null
    var doctorAdapterCallback: DoctorAdapterCallback? = null

    /**
     * Copies the items into the adapter's own list, so later additions or removals in the caller's
     * list do not show until setData runs again; an empty list clears all rows.
     */
    fun setData(list: List<AttributeModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(R.layout.item_attribute, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model: AttributeModel = list[position]
        viewHolder.text1.text = model.projectName
        viewHolder.text2.text = model.data
        viewHolder.text3.text = model.percentage
        viewHolder.text4.text = model.standardValue
        // An empty standard value overwrites the percentage and standard value set just above with
        // "-" and shows the neutral arrow, whatever the state.
        if(model.standardValue.isEmpty()) {
            viewHolder.text3.text = "-"
            viewHolder.text4.text = "-"
            viewHolder.img1.setImageResource(R.mipmap.arrow_3_icon)
        } else {
            // State 1 shows the up arrow, 2 the down arrow and 3 the neutral arrow; any other
            // state leaves the image untouched, so a recycled row keeps the icon it last had.
            if(model.state == 1) {
                viewHolder.img1.setImageResource(R.mipmap.arrow_top)
            }
            if(model.state == 2) {
                viewHolder.img1.setImageResource(R.mipmap.arrow_bttom)
            }
            if(model.state == 3) {
                viewHolder.img1.setImageResource(R.mipmap.arrow_3_icon)
            }
        }
    }


    /**
     * Looks up all five views once per holder so binding only sets values; itemView must be
     * non-null or the !! throws.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var text1: TextView = itemView!!.findViewById(R.id.text1)
        var text2: TextView = itemView!!.findViewById(R.id.text2)
        var text3: TextView = itemView!!.findViewById(R.id.text3)
        var text4: TextView = itemView!!.findViewById(R.id.text4)
        var img1: ImageView = itemView!!.findViewById(R.id.img1)
    }

    interface DoctorAdapterCallback {
        fun onClickCallback(model: AttributeModel)
    }
}

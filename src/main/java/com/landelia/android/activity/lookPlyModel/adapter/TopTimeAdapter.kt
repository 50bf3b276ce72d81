/*
 * Lists TopTimeModel entries as a single-choice list of times. On bind, each row shows timeStr,
 * coloured mainColor4 when selected and white otherwise. Tapping a row clears isSelect on every
 * item, marks the tapped one and redraws all rows. It then hands the model to
 * doctorAdapterCallback if one is set, which TimeDialog uses to close itself and pass the choice
 * on.
 */
package com.landelia.android.activity.lookPlyModel.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.lookPlyModel.model.TopTimeModel

class TopTimeAdapter(val content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(content)
    var list = ArrayList<TopTimeModel>()
    var mLayoutManager: LinearLayoutManager? = null
    var doctorAdapterCallback: DoctorAdapterCallback? = null

    fun setData(list: List<TopTimeModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(R.layout.item_top, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model: TopTimeModel = list[position]
        viewHolder.nameText.text = model.timeStr

        // Both branches set a colour because holders are recycled, and a row that was selected
        // before must be reset to white.
        if(model.isSelect) {
            viewHolder.nameText.setTextColor(ContextCompat.getColor(content, R.color.mainColor4))
        } else {
            viewHolder.nameText.setTextColor(ContextCompat.getColor(content, R.color.white))
        }

        // The listener captures this bind's model; clearing all flags and then setting one keeps
        // exactly one item selected. For example, tapping the third of three rows leaves only
        // list[2] selected. The callback runs after the redraw is requested, so the new selection
        // is already stored when the receiver reacts.
        viewHolder.itemView.setOnClickListener {
            for (i in list) {
                i.isSelect = false
            }
            model.isSelect = true
            notifyDataSetChanged()
            doctorAdapterCallback?.onClickCallback(model)
        }
    }


    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var nameText: TextView = itemView!!.findViewById(R.id.nameText)
    }

    interface DoctorAdapterCallback {
        fun onClickCallback(model: TopTimeModel)
    }
}

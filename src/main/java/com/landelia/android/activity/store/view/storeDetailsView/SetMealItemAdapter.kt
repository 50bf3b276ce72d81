/*
 * Lists the parts of a combined package, one row each with kind name, SKU name and price, and
 * hands a tapped part to an optional callback. setData swaps in a whole new list and redraws all
 * rows. The divider under each row depends on the row's position, so the full redraw also keeps
 * the dividers right when the list length changes.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import wellalia.Project

class SetMealItemAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Project.AppCombinationBaseProjectDetails> = ArrayList()

    fun setData(list: List<Project.AppCombinationBaseProjectDetails>) {
        this.list!!.clear()
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    var setMealItemAdapterCallback: SetMealItemAdapterCallback? = null

    interface SetMealItemAdapterCallback {
        fun onClickCallback(model: Project.AppCombinationBaseProjectDetails)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(
            R.layout.item_set_meal_view,
            null
        )
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val myViewHolder = holder as MyViewHolder

        val model = list!![position]

        myViewHolder.nameText.text = model.kindName
        myViewHolder.valueText.text = model.skuName
        // The price is formatted with getPriceStyle3, not the style 4 used by the service and
        // doctor lists.
        myViewHolder.priceText.text = CommonUtils.getPriceStyle3(model.newPrice)
        myViewHolder.itemView.setOnClickListener {
            setMealItemAdapterCallback?.onClickCallback(model)
        }
        // Only the last row hides its divider; with three items, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE. Both branches set visibility because recycled holders
        // keep the value from their previous row.
        if (position == list.size-1){
            myViewHolder.bottomLineView.visibility = View.GONE
        }else{
            myViewHolder.bottomLineView.visibility = View.VISIBLE
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.nameText)
        val valueText: TextView = itemView.findViewById(R.id.valueText)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val bottomLineView: View = itemView.findViewById(R.id.bottomLineView)
    }
}

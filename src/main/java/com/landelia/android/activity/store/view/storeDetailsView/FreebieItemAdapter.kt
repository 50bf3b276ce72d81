/*
 * Shows the giveaways of a SKU as rows of a name and a count. setData copies the given list into
 * the adapter's own list and redraws every row. There is a single view type and no click handling.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import wellalia.Project

/**
 * 赠品: one row per giveaway of the SKU, its name and amount.
 */
class FreebieItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Project.GetHospitalProjectSkuGiveawayProjectDetails>()

    /**
     * Clears before adding, so each call replaces the rows rather than appending to them.
     */
    fun setData(list: List<Project.GetHospitalProjectSkuGiveawayProjectDetails>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(layoutInflater.inflate(R.layout.item_freebie_view, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]
        viewHolder.nameText.text = model.name
        // The amount is prefixed with "x": an amount of 3 shows as "x3".
        viewHolder.countText.text = "x" + model.giveawayAmount
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.nameText)
        val countText: TextView = itemView.findViewById(R.id.countText)
    }
}

/*
 * Shows a list of Project.KeyValue entries as rows of two text views, the key in nameText and the
 * value in valueText. setData replaces the whole list and redraws every row. There is a single
 * view type and no click handling.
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
 * 购买须知: one row per entry, its title and its text.
 */
class BuyKnowItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Project.KeyValue>()

    /**
     * The entries are copied into this adapter's own list, so later changes to the caller's list
     * do not reach the rows until setData is called again.
     */
    fun setData(list: List<Project.KeyValue>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with no parent, so layout parameters set on the row's root in XML are not
        // applied.
        return MyViewHolder(layoutInflater.inflate(R.layout.item_buy_know_view, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]
        viewHolder.nameText.text = model.key
        viewHolder.valueText.text = model.value
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.nameText)
        val valueText: TextView = itemView.findViewById(R.id.valueText)
    }
}

/*
 * Lists rows of name/value text pairs. setData replaces the whole list and redraws every row. Each
 * row shows its model's name and value in two text views.
 */
package com.landelia.android.activity.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.vip.model.VipTableModel

class VipTableItemAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<VipTableModel>()

    fun setData(list: List<VipTableModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with no parent, so the root view's own layout attributes from the
        // XML are not applied.
        val inflate = layoutInflater.inflate(R.layout.item_vip_table, null)
        return MyViewHolder(inflate)
    }


    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * No click handling or view types. Every row is bound the same way from its model.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list[position]
        myViewHolder.name.text = model.name
        myViewHolder.value.text = model.value
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)
        val value: TextView = itemView.findViewById(R.id.value)
    }
}

/*
 * Lists ProjectKindStatistics entries, each showing its kind name, its sell count and a price
 * range. setData swaps in a new list and addData appends a non-empty batch, and both redraw the
 * whole list. A tap hands the bound model to projectItemAdapterCallback through
 * NoMultipleClickListener. There is no selection state, and nothing happens on a tap while no
 * callback is set.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.NoMultipleClickListener
import wellalia.Itemkind.ProjectKindStatistics

class ProjectItemLineAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<ProjectKindStatistics>()

    var projectItemAdapterCallback: ProjectItemAdapterCallback? = null

    interface ProjectItemAdapterCallback {
        fun onClickCallback(model: ProjectKindStatistics)
    }

    fun setData(list: List<ProjectKindStatistics>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<ProjectKindStatistics>) {
        // Appending nothing skips the redraw.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = layoutInflater.inflate(R.layout.item_project_line, null)
        return MyViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        val model = list[position]

        myViewHolder.titleText.text = model.kindName
        // A sellCount of 12 is shown as "12次".
        myViewHolder.countText.text = "${model.sellCount}次"
        // Both bounds go through CommonUtils.getPriceStr2 and are joined by a hyphen, so equal
        // bounds still show as a two-sided range.
        myViewHolder.priceText.text =
            "${CommonUtils.getPriceStr2(model.minPrice)}-${CommonUtils.getPriceStr2(model.maxPrice)}"

        // The tap is handled in onNoMultipleClick, not in a plain click lambda, and passes the
        // model captured for this position.
        myViewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                projectItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    /**
     * Each inflated row looks up its three TextViews once, and later binds reuse them.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val countText: TextView = itemView.findViewById(R.id.countText)
    }
}

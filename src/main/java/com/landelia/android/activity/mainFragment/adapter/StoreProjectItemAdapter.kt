/*
 * Shows ProjectBaseItem records in a RecyclerView whose holders come from
 * StoreProjectItemViewHolder.getHolder. Binding is handed to the holder when it is a LinearHolder;
 * any other holder type is left unbound. setData replaces the list and refreshes everything, while
 * addData appends and announces only the inserted range.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.mainFragment.adapter.viewHolder.StoreProjectItemViewHolder
import com.landelia.android.view.recyclerview.holder.LinearHolder

import wellalia.Project.ProjectBaseItem

class StoreProjectItemAdapter(
    val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var list = ArrayList<ProjectBaseItem>()
    var layoutInflater = LayoutInflater.from(context)

    fun setData(list: List<ProjectBaseItem>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<ProjectBaseItem>) {
        if (!list.isNullOrEmpty()) {
            // Start index of the appended block; for example, 10 existing items plus 5 new ones
            // give an insert at 10 with count 5.
            val startPosition = this.list.size
            this.list.addAll(list)
            notifyItemRangeInserted(startPosition, list.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       return StoreProjectItemViewHolder.getHolder(context)
    }
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        if(holder is LinearHolder){
            holder.onBindViewHolder(holder,model)
        }
    }

}

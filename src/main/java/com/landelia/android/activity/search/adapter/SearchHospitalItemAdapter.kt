/*
 * Shows hospital search results, one row per Appsearch.SearchListHospital.
 * SearchHospitalViewHolder provides the row layout id and fills the row from an item. setData
 * swaps in a new result set, and addData appends further results to the existing ones. Every row
 * except the last shows a divider line, which is recomputed on each bind.
 */
package com.landelia.android.activity.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.search.adapter.viewHolder.SearchHospitalViewHolder

import wellalia.Appsearch

class SearchHospitalItemAdapter(content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var searchHospitalItemAdapterCallback: SearchHospitalItemAdapterCallback? = null

    var mLayoutManager: LinearLayoutManager? = null

    var layoutInflater: LayoutInflater?
    var content: Context

    var list: ArrayList<Appsearch.SearchListHospital> = ArrayList()

    var keyStr: String = ""

    init {
        this.content = content
        layoutInflater = LayoutInflater.from(content)
    }


    /**
     * Clears first, so the previous result set never mixes with the new one; the entries are
     * copied into the adapter's list.
     */
    fun setData(list: List<Appsearch.SearchListHospital>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing and notifies even for an empty page, so existing rows are redrawn.
     */
    fun addData(list: List<Appsearch.SearchListHospital>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Uses the holder's own layout id, keeping the inflated view and the holder's view lookups
        // paired.
        val view: View = layoutInflater!!.inflate(SearchHospitalViewHolder.viewId, null)
        return SearchHospitalViewHolder(view)
    }

    override fun getItemCount(): Int {

        return list.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SearchHospitalViewHolder
        val item = list[position]
        // The divider line is hidden for the last item
        if (position >= list.size - 1) {
            viewHolder.isShowLine(false)
        } else {
            viewHolder.isShowLine(true)
        }
        // The divider state is set before the data; the holder then fills the row from the
        // hospital item.
        viewHolder.setData(item)

    }


    interface SearchHospitalItemAdapterCallback {
        fun onSelectItem(model: Appsearch.SearchListHospital)
    }


}

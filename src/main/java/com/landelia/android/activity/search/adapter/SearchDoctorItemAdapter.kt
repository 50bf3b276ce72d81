/*
 * Shows doctor search results, one row per Appsearch.SearchListDoctor. Inflating and filling each
 * row is left to SearchDoctorViewHolder, which supplies the layout id and takes the item through
 * setData. setData replaces the rows and addData appends more without clearing. Every row except
 * the last shows a divider line.
 */
package com.landelia.android.activity.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.search.adapter.viewHolder.SearchDoctorViewHolder

import wellalia.Appsearch

class SearchDoctorItemAdapter(content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var searchDoctorItemAdapterCallback: SearchDoctorItemAdapterCallback? = null

    var mLayoutManager: LinearLayoutManager? = null

    var layoutInflater: LayoutInflater?
    var content: Context

    var list: ArrayList<Appsearch.SearchListDoctor> = ArrayList()

    var keyStr: String = ""

    init {
        this.content = content
        layoutInflater = LayoutInflater.from(content)
    }


    /**
     * Copies entries into the adapter's own list, so the caller's list is not retained.
     */
    fun setData(list: List<Appsearch.SearchListDoctor>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends a further page. Unlike setData it does not clear, and it notifies even when the page
     * is empty.
     */
    fun addData(list: List<Appsearch.SearchListDoctor>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout id is taken from SearchDoctorViewHolder, so the inflated view matches the ids
        // that holder looks up.
        val view: View = layoutInflater!!.inflate(SearchDoctorViewHolder.viewId, null)
        return SearchDoctorViewHolder(view)
    }

    override fun getItemCount(): Int {

        return list.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SearchDoctorViewHolder
        val item = list[position]
        // The divider line is hidden for the last item
        if (position >= list.size - 1) {
            viewHolder.isShowLine(false)
        } else {
            viewHolder.isShowLine(true)
        }
        viewHolder.setData(item)

    }


    interface SearchDoctorItemAdapterCallback {
        fun onSelectItem(model: Appsearch.SearchListItem)
    }


}

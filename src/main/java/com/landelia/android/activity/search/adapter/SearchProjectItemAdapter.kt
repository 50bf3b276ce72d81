/*
 * Feeds search-result project items into a RecyclerView. setData replaces the backing list and
 * addData appends a further page, and both then refresh every row so getItemCount and
 * onBindViewHolder read the updated list. Each row is a SearchProjectViewHolder that gets its item
 * together with the current keyStr.
 */
package com.landelia.android.activity.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.search.adapter.viewHolder.SearchProjectViewHolder

import wellalia.Appsearch

class SearchProjectItemAdapter(content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater?
    var content: Context
    var mLayoutManager: LinearLayoutManager? = null
    var list = ArrayList<Appsearch.SearchListItem>()
    var searchAllItemAdapterCallback: SearchAllItemAdapterCallback? = null
    /**
     * Clears before copying, so passing an empty list empties the view.
     */
    fun setData(list: List<Appsearch.SearchListItem>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends with no duplicate check, so an item passed twice shows as two rows.
     */
    fun addData(list: List<Appsearch.SearchListItem>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater!!.inflate(SearchProjectViewHolder.viewId, null)
        return SearchProjectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SearchProjectViewHolder).setData(list[position], keyStr)
    }

    /**
     * Read on each bind, so assigning it alone does not redraw rows already bound; the new value
     * shows after setData, addData or another refresh.
     */
    var keyStr: String = ""

    init {
        layoutInflater = LayoutInflater.from(content)
        this.content = content
    }

    interface SearchAllItemAdapterCallback {
        fun onSelectItem(model: Appsearch.SearchListItem?)
    }
}

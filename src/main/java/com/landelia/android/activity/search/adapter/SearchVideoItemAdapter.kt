/*
 * Lists search-result videos in a RecyclerView. setData replaces the backing list, addData appends
 * to it, and both then refresh every row. Each bind sets the holder's divider first and then its
 * data.
 */
package com.landelia.android.activity.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.search.adapter.viewHolder.SearchVideoViewHolder

import wellalia.Appsearch

class SearchVideoItemAdapter(content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater?
    var content: Context
    var mLayoutManager: LinearLayoutManager? = null
    var list = ArrayList<Appsearch.SearchListVideo>()
    var searchVideoItemAdapterCallback: SearchVideoItemAdapterCallback? = null
    fun setData(list: List<Appsearch.SearchListVideo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so calling it after setData grows the list in order.
     */
    fun addData(list: List<Appsearch.SearchListVideo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing the parent with false gives the row layout parameters from the RecyclerView and
        // leaves attaching it to the RecyclerView.
        val view = layoutInflater!!.inflate(SearchVideoViewHolder.viewId, parent, false)
        return SearchVideoViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SearchVideoViewHolder).apply {
            // The last item shows no divider line
            if (position >= list.size - 1) {
                // With 5 items, only position 4 meets position >= 4 and hides its line.
                this.isShowLine(false)
            } else {
                // Turned back on explicitly, because a recycled holder may have been the last row
                // and had its line hidden.
                this.isShowLine(true)
            }
            setData(list[position])
        }
    }

    var keyStr: String = ""

    init {
        layoutInflater = LayoutInflater.from(content)
        this.content = content
    }

    interface SearchVideoItemAdapterCallback {
        fun onSelectItem(model: Appsearch.SearchListItem?)
    }
}

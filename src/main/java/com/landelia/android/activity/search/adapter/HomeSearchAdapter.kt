/*
 * Shows a list of plain strings as search suggestions and reports taps on them. Each row is drawn
 * through CommonUtils.matcherSearchTitle with the current keyStr and a red colour from resources,
 * so the keyword stands out in the text. setData replaces the whole list and redraws every row.
 * Changing keyStr by itself triggers no redraw: rows pick up the new keyword only when they are
 * next bound, for example after a setData call.
 */
package com.landelia.android.activity.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.CommonUtils

class HomeSearchAdapter(content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional listener; while it is null, taps on rows do nothing because the call in
     * onBindViewHolder is null-safe.
     */
    var homeSearchAdapterCallback: HomeSearchAdapterCallback? = null

    var mLayoutManager: LinearLayoutManager? = null

    var layoutInflater: LayoutInflater?
    var content: Context

    /**
     * Owned by the adapter: setData copies entries into it, so later changes to the caller's list
     * do not show here.
     */
    var list: ArrayList<String> = ArrayList()

    /**
     * Keyword passed to the highlighter for every bound row; empty until a caller sets it.
     */
    var keyStr: String = ""

    init {
        this.content = content
        layoutInflater = LayoutInflater.from(content)
    }


    /**
     * Clears, then copies, then refreshes all rows; for example, passing an empty list after three
     * items leaves getItemCount at 0.
     */
    fun setData(list: ArrayList<String>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater!!.inflate(R.layout.item_home_search_name, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as MyViewHolder

        val item = list[position]

        // Highlights the search keyword inside the item text
        myHolder.name.text = CommonUtils.matcherSearchTitle(ContextCompat.getColor(content, R.color.red1), item, keyStr)

        // The listener captures this binding's item, and rebinding a recycled view replaces it, so
        // a tap always reports the string currently shown.
        holder.itemView.setOnClickListener {
            homeSearchAdapterCallback?.onSelectItem(item)
        }
    }

    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var name: TextView = itemView!!.findViewById(R.id.nameText)
    }


    interface HomeSearchAdapterCallback {
        fun onSelectItem(model: String)
    }


}

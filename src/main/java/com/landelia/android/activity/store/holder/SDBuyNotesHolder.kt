/*
 * Shows a list of key-value buying notes in a nested vertical list. The constructor inflates the
 * layout, attaches a LinearLayoutManager and a single BuyKnowItemAdapter. Each bind casts the item
 * to SDBuyNotesModel and hands its list to that adapter's setData.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.store.view.storeDetailsView.BuyKnowItemAdapter
import com.landelia.android.view.recyclerview.holder.LinearHolder

import kotlinx.android.synthetic.main.item_sd_buy_notes.view.*

import wellalia.Project

class SDBuyNotesHolder(var context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_buy_notes, null)) {

    /**
     * Built once in init and reused on every bind, so rebinding only swaps the adapter's data and
     * never creates a new adapter.
     */
    var buyKnowItemAdapter: BuyKnowItemAdapter

    init {
        itemView.setTag("MatchParent")
        itemView.buyKnowRecyclerView.layoutManager = LinearLayoutManager(context)
        buyKnowItemAdapter = BuyKnowItemAdapter(context)
        itemView.buyKnowRecyclerView.adapter = buyKnowItemAdapter
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // An item of any other type throws ClassCastException here.
        val itemModel = item as SDBuyNotesModel
        buyKnowItemAdapter.setData(itemModel.buyNeedKnowList)
    }

    companion object {
        fun getHolder(context: Context): SDBuyNotesHolder {
            return SDBuyNotesHolder(context)
        }
    }

    class SDBuyNotesModel {
        /**
         * Starts empty; callers fill it before binding, and an empty list is passed through to the
         * adapter unchanged.
         */
        val buyNeedKnowList = ArrayList<Project.KeyValue>()
    }
}

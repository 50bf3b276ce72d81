/*
 * Builds a horizontal list from an inflated layout. initView wires a RecyclerView to a
 * StoreHeadCrosswiseListViewAdapter and relays its item clicks to the registered
 * StoreHeadCrosswiseListViewCallback. initData passes a list into that adapter, so initView must
 * run first, since it creates the adapter.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreHeadCrosswiseListViewAdapter
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel

class StoreHeadCrosswiseListView(val context: Context) {
    /**
     * Stays null until initView looks it up in view.
     */
    var recyclerView: RecyclerView? = null
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.view_store_view5,null)
    var storeHeadCrosswiseListViewAdapter: StoreHeadCrosswiseListViewAdapter? = null

    @JvmField var storeHeadCrosswiseListViewCallback: StoreHeadCrosswiseListViewCallback? = null
    fun setStoreHeadCrosswiseListViewCallback(storeHeadCrosswiseListViewCallback: StoreHeadCrosswiseListViewCallback?) { this.storeHeadCrosswiseListViewCallback = storeHeadCrosswiseListViewCallback }

    /**
     * Calling initView again replaces the adapter with a fresh one, so data given earlier must be
     * passed in again.
     */
    fun initView(){
        recyclerView = view.findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView?.layoutManager = layoutManager
        storeHeadCrosswiseListViewAdapter = StoreHeadCrosswiseListViewAdapter(context)
        recyclerView?.adapter = storeHeadCrosswiseListViewAdapter
        // The callback field is read at click time, so a callback set after initView still
        // receives clicks. With none set, the click is ignored.
        storeHeadCrosswiseListViewAdapter?.setStoreHeadCrosswiseListViewAdapterCallback(object : StoreHeadCrosswiseListViewAdapter.StoreHeadCrosswiseListViewAdapterCallback{
            override fun onClickCallback(model: APPConfigurationModel.Data) {
                storeHeadCrosswiseListViewCallback?.onItemClickCallback(model)
            }

        })
    }

    /**
     * Before initView the adapter is null, and the list is silently dropped.
     */
    fun initData(list: List<APPConfigurationModel.Data>){
        storeHeadCrosswiseListViewAdapter?.setData(list)
    }


    interface StoreHeadCrosswiseListViewCallback{
        fun onItemClickCallback(data: APPConfigurationModel.Data)
    }
}

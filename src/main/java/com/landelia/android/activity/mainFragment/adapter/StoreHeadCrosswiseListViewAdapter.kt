/*
 * Shows one image per Data entry, loaded from HttpMethodManger.getFileUrl() joined with the
 * entry's imgUrl, and forwards a tap to the registered callback with that entry. setData replaces
 * the whole list and redraws. The callback can be set through the field or its setter. If it is
 * null, taps do nothing.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel.Data
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class StoreHeadCrosswiseListViewAdapter constructor(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Data> = arrayListOf()
    /**
     * Read when a tap happens rather than when a row is bound, so a callback set after binding
     * still receives taps.
     */
    @JvmField public var storeHeadCrosswiseListViewAdapterCallback: StoreHeadCrosswiseListViewAdapterCallback ?= null
    fun setStoreHeadCrosswiseListViewAdapterCallback(storeHeadCrosswiseListViewAdapterCallback: StoreHeadCrosswiseListViewAdapterCallback?) { this.storeHeadCrosswiseListViewAdapterCallback = storeHeadCrosswiseListViewAdapterCallback }

    public fun setData(list: List<Data>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A null root means the item layout's own layout_* root attributes are not applied.
        val view = layoutInflater.inflate(R.layout.item_store_head_crosswise, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder creates only MyViewHolder instances.
        val holder = holder as MyViewHolder
        val model = list[position]
        val img = holder.img

        // The path is the base URL, then "/", then imgUrl, with neither side trimmed.
        GlideLoadUtils.loadImage("${HttpMethodManger.getFileUrl()}/${model.imgUrl}", img)
        // Each bind replaces the previous listener, so the tap reports the entry currently shown
        // at this position. NoMultipleClickListener decides how repeated taps are handled.
        img.setOnClickListener(object :NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                storeHeadCrosswiseListViewAdapterCallback?.onClickCallback(model)
            }
        })
    }

    class MyViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<QMUIRadiusImageView>(R.id.img)
    }

    public interface StoreHeadCrosswiseListViewAdapterCallback {
        fun onClickCallback(model: Data)
    }
}

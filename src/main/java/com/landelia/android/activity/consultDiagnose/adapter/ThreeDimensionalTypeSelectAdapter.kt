/*
 * Shows demand types as selectable tiles, each with a title and an image, with one tile selected
 * at a time. setData copies the items in and resets the selection to the first one.
 * onBindViewHolder gives the selected tile a bold red title, a raised background and its
 * selectedPic, and gives the others a normal black title, a flat background and unselectedPic.
 * Each time the selected tile is bound, its item is passed to
 * threeDimensionalTypeSelectAdapterCallback; a tap only stores the new index and redraws, so the
 * caller learns of the selection through that rebind.
 */
package com.landelia.android.activity.consultDiagnose.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Diagnose.DemandItemInfo

class ThreeDimensionalTypeSelectAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectIndex = 0
    @JvmField var threeDimensionalTypeSelectAdapterCallback: ThreeDimensionalTypeSelectAdapterCallback? = null
    fun setThreeDimensionalTypeSelectAdapterCallback(threeDimensionalTypeSelectAdapterCallback: ThreeDimensionalTypeSelectAdapterCallback?) { this.threeDimensionalTypeSelectAdapterCallback = threeDimensionalTypeSelectAdapterCallback }
    var layoutInflater: LayoutInflater
    /**
     * Resets selectIndex to 0 before refilling, so after new data the first item is highlighted
     * and, once bound, reported.
     */
    fun setData(list: List<DemandItemInfo>) {
        selectIndex = 0
        this.list.clear()
        for (i in list.indices) {
            this.list.add(list[i])
        }
        notifyDataSetChanged()
    }

    /**
     * Appended items keep the current selectIndex; an empty batch returns before any redraw.
     */
    fun addData(list: List<DemandItemInfo>) {
        if (list.isEmpty()) {
            return
        }
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    var list = ArrayList<DemandItemInfo>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_three_dimensional_type_select_item, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as MyViewHolder
        val item = list[position]
        myHolder.titleText.text = item.name
        if (selectIndex == position) {
            if (null != myHolder.titleText) {
                myHolder.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
            if (null != myHolder.titleText) {
                myHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.red1))
            }
            if (null != myHolder.bgView) {
                // Elevation 4 lifts the selected tile's background so it casts a shadow, and 0 in
                // the other branch keeps the rest flat.
                myHolder.bgView.elevation = 4F
            }
            // Both branches load into the same ImageView v, choosing selectedPic or unselectedPic
            // joined to the server file root.
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + item.selectedPic, myHolder.v)
            if (null != threeDimensionalTypeSelectAdapterCallback) {
                threeDimensionalTypeSelectAdapterCallback!!.onClickCallback(item)
            }
        } else {
            if (null != myHolder.titleText) {
                myHolder.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            }
            if (null != myHolder.titleText) {
                myHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.black1))
            }
            if (null != myHolder.bgView) {
                myHolder.bgView.elevation = 0F
            }
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + item.unselectedPic,
                myHolder.v
            )
        }
        // NoMultipleClickListener routes taps to onNoMultipleClick; the redraw rebinds every tile,
        // so the previously selected one is restyled as unselected.
        myHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                selectIndex = position
                notifyDataSetChanged()
            }
        })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val v: ImageView
        val bgView: RelativeLayout
        val titleText: TextView

        init {
            bgView = itemView.findViewById(R.id.bgView)
            v = itemView.findViewById(R.id.v)
            titleText = itemView.findViewById(R.id.titleText)
        }
    }

    interface ThreeDimensionalTypeSelectAdapterCallback {
        fun onClickCallback(model: DemandItemInfo)
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }
}

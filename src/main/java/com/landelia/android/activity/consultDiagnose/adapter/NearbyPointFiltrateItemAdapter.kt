/*
 * Shows store service classes as pill-shaped buttons and keeps exactly one of them highlighted.
 * setData replaces the backing list. addData appends to it but does nothing when given an empty
 * list. Each tap stores the row's position in selectIndex, redraws every row so only that row gets
 * the red style, and then passes the tapped class to the callback. Tapping the row that is already
 * selected leaves it selected; there is no way to clear the selection.
 */
package com.landelia.android.activity.consultDiagnose.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Channel.StoreServiceClassInfo

class NearbyPointFiltrateItemAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context = context
    var nearbyPointFiltrateItemAdapterCallback: NearbyPointFiltrateItemAdapterCallback? =
        null
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<StoreServiceClassInfo> = ArrayList()
    /**
     * Starts at 0, so the first class is highlighted before any tap.
     */
    var selectIndex = 0//存储选中的位置

    fun setData(list: List<StoreServiceClassInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<StoreServiceClassInfo>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_nearby_point_filtrate_view, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as MyViewHolder
        val model = list[position]

        holder1.textBt.text = model.className

        // The selected row gets a red border and red1 text; every other row gets a gray background
        // and black2 text.
        if (selectIndex == position) {
            holder1.textBt.setBackgroundResource(R.drawable.four_red_boder_60)
            holder1.textBt.setTextColor(ContextCompat.getColor(context, R.color.red1))
        } else {
            holder1.textBt.setBackgroundResource(R.drawable.four_gray1_60)
            holder1.textBt.setTextColor(ContextCompat.getColor(context, R.color.black2))
        }
        holder1.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                // The position captured at bind time becomes the new selection. The redraw is
                // requested before the callback runs, so the highlight moves even if the listener
                // does nothing.
                selectIndex = position
                notifyDataSetChanged()
                if (nearbyPointFiltrateItemAdapterCallback != null) {
                    nearbyPointFiltrateItemAdapterCallback!!.onClickCallback(model)
                }
            }
        })
    }


    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val textBt = itemView.findViewById<TextView>(R.id.textBt)
    }

    /**
     * Receives the tapped class, which is never null, including when the user taps the row that is
     * already selected.
     */
    interface NearbyPointFiltrateItemAdapterCallback {
        fun onClickCallback(model: StoreServiceClassInfo)
    }
}

/*
 * A RecyclerView adapter keeps an untyped list of order items, inflates one order-row layout per
 * item and passes each row tap to an optional callback. setData replaces the list and addData
 * appends to it, and both refresh the whole list. Binding attaches only a click listener to the
 * row.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MyOrderItemAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    /**
     * This is the backing store that getItemCount and onBindViewHolder read directly, so change it
     * only through setData or addData, which notify the view.
     */
    var list = ArrayList<Any>()
    fun setData(list: List<Any>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Any>) {
        // An empty append is skipped, so no needless full refresh runs.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_my_order_item, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns MyViewHolder.
        holder as MyViewHolder
        // The item is captured at bind time, so a tap reports the item this row was bound to.
        val model: Any = list[position]
        // Setting a new listener replaces the one from an earlier bind of a recycled row.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                myOrderItemAdapterCallback?.onClickCallback(model)
            }

        })
    }

    interface MyOrderItemAdapterCallback {
        fun onClickCallback(model: Any)
    }

    /**
     * While this is null, taps do nothing because of the safe call.
     */
    var myOrderItemAdapterCallback: MyOrderItemAdapterCallback? = null

    /**
     * Child views are looked up once, when the row is inflated.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val timeText = itemView.findViewById<TextView>(R.id.timeText)
        val stateText = itemView.findViewById<TextView>(R.id.stateText)
        val img = itemView.findViewById<QMUIRadiusImageView>(R.id.img)
        val text1 = itemView.findViewById<TextView>(R.id.text1)
        val text2 = itemView.findViewById<TextView>(R.id.text2)
        val priceText = itemView.findViewById<TextView>(R.id.priceText)
        val countText = itemView.findViewById<TextView>(R.id.countText)
        val typeText = itemView.findViewById<TextView>(R.id.typeText)
        val bt1 = itemView.findViewById<TextView>(R.id.bt1)
        val bt2 = itemView.findViewById<TextView>(R.id.bt2)
        val bt3 = itemView.findViewById<TextView>(R.id.bt3)
    }
}

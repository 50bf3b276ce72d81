/*
 * Shows a list of items of any type in a RecyclerView, one row per item, inflated from
 * item_my_refund_item. A tapped row's item is passed to myRefundItemAdapterCallback. setData
 * replaces the contents and addData appends, and both redraw every row.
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

class MyRefundItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	var layoutInflater = LayoutInflater.from(context)
	var list: ArrayList<Any> = ArrayList()
	var myRefundItemAdapterCallback: MyRefundItemAdapterCallback? = null

	/**
	 * Clears before copying, so an empty input empties the list. The caller's list is copied into
	 * this.list, not kept.
	 */
	fun setData(list: List<Any>) {
		this.list.clear()
		this.list.addAll(list)
		notifyDataSetChanged()
	}

	/**
	 * An empty input is ignored and triggers no redraw.
	 */
	fun addData(list: List<Any>) {
		if (list.isNotEmpty()) {
			this.list.addAll(list)
			notifyDataSetChanged()
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = layoutInflater.inflate(R.layout.item_my_refund_item, null)
		return MyViewHolder(view)
	}

	override fun getItemCount(): Int {
		return list.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as MyViewHolder
		val model = list[position]
		// The listener is replaced on every bind, so a recycled row reports the item now at its
		// position, not the one it showed before.
		holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
			override fun onNoMultipleClick(v: View?) {
				// With no callback set, a tap does nothing.
				myRefundItemAdapterCallback?.onClickCallback(model)
			}
		})
	}

	/**
	 * itemView!! throws if a null view is passed.
	 */
	class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
		val titleText = this.itemView.findViewById<TextView>(R.id.titleText)
		val stateText = this.itemView.findViewById<TextView>(R.id.stateText)
		val img = this.itemView.findViewById<QMUIRadiusImageView>(R.id.img)
		val text1 = this.itemView.findViewById<TextView>(R.id.text1)
		val text2 = this.itemView.findViewById<TextView>(R.id.text2)
		val countText = this.itemView.findViewById<TextView>(R.id.countText)
	}

	/**
	 * A fun interface, so the callback can be given as a lambda.
	 */
	fun interface MyRefundItemAdapterCallback {
		fun onClickCallback(model: Any)
	}
}

/*
 * Shows a list of diagnosis programs, each row titled with its 1-based number and holding its own
 * nested list of program items. On bind, each row's nested MySchemeDetailProjectItemAdapter gets
 * that program's itemsList and this adapter's callback, so taps on nested items from any row reach
 * the same callback. Only the first row shows topImage and tempView.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.CNCharsToNumber
import wellalia.Diagnose

class MySchemeDetailItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	var layoutInflater = LayoutInflater.from(context)
	var cNCharsToNumber = CNCharsToNumber()
	var list: ArrayList<Diagnose.DiagProgramInfo> = ArrayList()
	/**
	 * This adapter never calls it; it is handed to each nested adapter when a row is bound.
	 */
	var callback: MySchemeDetailProjectItemAdapter.MySchemeDetailProjectItemAdapterCallback? = null

	/**
	 * Clears before copying, so an empty input empties the list and the caller's list is not kept.
	 */
	fun setData(list: List<Diagnose.DiagProgramInfo>) {
		this.list.clear()
		this.list.addAll(list)
		notifyDataSetChanged()
	}

	fun addData(list: List<Diagnose.DiagProgramInfo>) {
		if (list.isNotEmpty()) {
			this.list.addAll(list)
			notifyDataSetChanged()
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when position is outside the list.
	 */
	fun delData(position: Int) {
		this.list.removeAt(position)
		notifyItemRemoved(position)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = layoutInflater.inflate(R.layout.item_scheme_detail_item, null)
		return MyViewHolder(view)
	}

	override fun getItemCount(): Int {
		return list.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as MyViewHolder
		val proigramInfo = list[position]
		holder.contentText.text = proigramInfo.content
		// Title is "方案" followed by the 1-based index written in Chinese numerals
		holder.titleText.text = "方案" + cNCharsToNumber.convert(position + 1.toLong(), false).joinToString("")
		// Both views are also set to GONE in the else branch because holders are recycled; a
		// holder that once showed the first row would otherwise keep them visible.
		if (position == 0) {
			holder.topImage.visibility = View.VISIBLE
			holder.tempView.visibility = View.VISIBLE
		} else {
			holder.topImage.visibility = View.GONE
			holder.tempView.visibility = View.GONE
		}
		// The nested adapter belongs to the holder and is reused across binds. The nested adapter
		// reads its callback only when a row is tapped, so the order of these two lines does not
		// matter.
		holder.adapter.setData(proigramInfo.itemsList)
		holder.adapter.callback = this.callback
	}

	class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val topImage = itemView.findViewById<ImageView>(R.id.topImage)
		val contentText = itemView.findViewById<TextView>(R.id.contentText)
		val titleText = itemView.findViewById<TextView>(R.id.titleText)
		val tempView = itemView.findViewById<ImageView>(R.id.tempView)
		val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
		val adapter: MySchemeDetailProjectItemAdapter

		/**
		 * Runs once per holder, so the nested layout manager and adapter are created once and
		 * later binds only swap their data.
		 */
		init {
			recyclerView.layoutManager = LinearLayoutManager(itemView.context)
			adapter = MySchemeDetailProjectItemAdapter(itemView.context)
			recyclerView.adapter = adapter
		}
	}
}

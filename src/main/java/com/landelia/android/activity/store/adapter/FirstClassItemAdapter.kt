/*
 * Shows NewItemKind names as a single-choice list in which only the entry at selectIndex is drawn
 * fully opaque. setData replaces the contents and addData appends to them, and both redraw every
 * row. A tap first reports the item and its position through firstClassItemAdapterCallback, then
 * moves selectIndex and rebinds all rows so the highlight follows, so a listener that reads
 * selectIndex during the call still sees the previous choice.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import wellalia.Itemkind.NewItemKind

class FirstClassItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<NewItemKind>()
    /**
     * Starts at 0, so the first entry is highlighted; setData leaves it unchanged.
     */
    var selectIndex = 0

    var firstClassItemAdapterCallback: FirstClassItemAdapterCallback? = null

    interface FirstClassItemAdapterCallback {
        fun onClickCallback(model: NewItemKind, index: Int)
    }

    fun setData(list: List<NewItemKind>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<NewItemKind>) {
        // An empty batch changes nothing and skips the redraw.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = layoutInflater.inflate(R.layout.item_first_classl, null)
        return MyViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        val model = list[position]

        myViewHolder.titleText.text = model.kindName

        // With selectIndex 2, only the third row gets alpha 1 and every other row gets 0.5.
        if (position == selectIndex) {
            myViewHolder.titleText.alpha = 1F
        } else {
            myViewHolder.titleText.alpha = 0.5F
        }

        // The position is captured at bind time; the full redraw after each tap rebinds every row,
        // so each listener carries its row's current position.
        myViewHolder.itemView.setOnClickListener {
            firstClassItemAdapterCallback?.onClickCallback(model, position)
            selectIndex = position
            notifyDataSetChanged()
        }

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
    }
}

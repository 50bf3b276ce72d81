/*
 * Shows NewItemKind names as a single-choice list, with the selected entry on a different
 * background drawable. Unlike a tap-driven callback, a tap here only moves selectIndex and redraws
 * the list. The callback is reached from onBindViewHolder when the row at selectIndex is bound. So
 * the listener learns of the selection after the first bind that follows setData, and again each
 * time that row is rebound, and must tolerate repeated calls for the same item.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import wellalia.Itemkind.NewItemKind

class SecondClassItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<NewItemKind>()
    /**
     * Starts at 0, so the first item is reported as soon as its row is bound.
     */
    var selectIndex = 0

    var secondClassItemAdapterCallback: SecondClassItemAdapterCallback? = null

    interface SecondClassItemAdapterCallback {
        fun onClickCallback(index: Int, model: NewItemKind)
    }

    fun setData(list: List<NewItemKind>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<NewItemKind>) {
        // An empty batch is ignored and causes no redraw.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = layoutInflater.inflate(R.layout.item_second_class, null)
        return MyViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        val model = list[position]

        myViewHolder.titleText.text = model.kindName
        // A seven-character name shows its first five characters plus "...", and a name of five or
        // fewer characters shows unchanged.
        if (model.kindName.length>5){
            myViewHolder.titleText.text = model.kindName.substring(0,5)+"..."
        }
        // The selected item reports itself to the callback whenever it is bound
        if (position == selectIndex) {
            // four_gray3_60 marks the selected row and four_gray2_60 every other row.
            myViewHolder.bg.setBackgroundResource(R.drawable.four_gray3_60)
            secondClassItemAdapterCallback?.onClickCallback(position, model)
        } else {
            myViewHolder.bg.setBackgroundResource(R.drawable.four_gray2_60)
        }

        // The callback does not fire here; it fires when the redraw rebinds the newly selected
        // row.
        myViewHolder.itemView.setOnClickListener {
            selectIndex = position
            notifyDataSetChanged()
        }

    }

    /**
     * bg is the RelativeLayout whose background shows the selection state.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val bg: RelativeLayout = itemView.findViewById(R.id.bg)
    }
}

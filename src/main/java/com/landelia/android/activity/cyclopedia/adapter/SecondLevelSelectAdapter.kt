/*
 * Renders Itemkind.NewItemKind entries as a single-select list of names, with the row at
 * selectIndex drawn in red1 and all others in black2. A tap first informs
 * secondLevelSelectAdapterCallback, then moves selectIndex to the tapped row and redraws every
 * row. refresh lets a caller move the highlight without a tap.
 */
package com.landelia.android.activity.cyclopedia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R

import java.util.ArrayList

import wellalia.Itemkind

class SecondLevelSelectAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var mLayoutManager: LinearLayoutManager? = null
    var list = ArrayList<Itemkind.NewItemKind>()
    @JvmField
    var secondLevelSelectAdapterCallback: SecondLevelSelectAdapterCallback? = null
    fun setSecondLevelSelectAdapterCallback(secondLevelSelectAdapterCallback: SecondLevelSelectAdapterCallback?) { this.secondLevelSelectAdapterCallback = secondLevelSelectAdapterCallback }

    /**
     * 当前选中index
     */
    var selectIndex: Int = 0

    /**
     * selectIndex is not reset here, so after new data the highlight stays at the same position,
     * or falls on no row if the new list is shorter.
     */
    fun setData(list: List<Itemkind.NewItemKind>) {
        this.list.clear()
        this.list.addAll(list)

        notifyDataSetChanged()
    }

    fun refresh(index: Int) {
        selectIndex = index

        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_second_level_select_item, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        val model = list[position]
        myViewHolder.name.text = model.kindName

        if(selectIndex == position){
            myViewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.red1))
        }else{
            myViewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.black2))
        }

        myViewHolder.itemView.setOnClickListener {
            // The callback runs before selectIndex changes, so during onClickCallback the adapter
            // still reports the previous selection.
            secondLevelSelectAdapterCallback?.onClickCallback(model, position)
            selectIndex = position
            notifyDataSetChanged()
        }
    }

    interface SecondLevelSelectAdapterCallback {
        fun onClickCallback(model: Itemkind.NewItemKind, p: Int)
    }

}

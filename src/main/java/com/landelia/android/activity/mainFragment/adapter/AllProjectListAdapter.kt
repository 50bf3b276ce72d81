/*
 * Shows NewItemKind models by kindName and tracks one selected index. The selected row is drawn
 * white with red1 text, and the other rows use bg with black2 text. A tap, delivered through
 * NoMultipleClickListener, sets the selection to the row's bound position, redraws every row and
 * passes the model to the callback. setData copies the list in and puts the selection back on 0.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Itemkind.NewItemKind

/**
 * 项目分类的一级列表(左侧), 选中的一项高亮, 点击回调给页面
 */
class AllProjectListAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AllProjectListAdapterCallback {
        fun onClickCallback(model: NewItemKind)
    }

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * setData replaces the contents of this list in place. If outside code changes it directly,
     * that code must notify the adapter before the rows follow.
     */
    var list = ArrayList<NewItemKind>()
    private var selectIndex = 0
    private var allProjectListAdapterCallback: AllProjectListAdapterCallback? = null

    fun setAllProjectListAdapterCallback(callback: AllProjectListAdapterCallback?) {
        this.allProjectListAdapterCallback = callback
    }

    /**
     * 新数据默认选中第一项
     */
    fun setData(list: List<NewItemKind>) {
        this.list.clear()
        this.list.addAll(list)
        selectIndex = 0
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(layoutInflater.inflate(R.layout.item_cyclopedia_project2_type2, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]
        viewHolder.nameText.text = model.kindName
        // Both branches set both the layout background and the text colour, since a reused holder
        // may still carry the previous row's highlight.
        if (position == selectIndex) {
            viewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.red1))
        } else {
            viewHolder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg))
            viewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black2))
        }
        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // Uses the position captured when this row was bound. notifyDataSetChanged rebinds
                // every row, so the highlight moves to the tapped row before the callback runs.
                selectIndex = position
                notifyDataSetChanged()
                allProjectListAdapterCallback?.onClickCallback(model)
            }
        })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemLayout: RelativeLayout = itemView.findViewById(R.id.rl_type)
        /**
         * rl_type and tv_type must exist in item_cyclopedia_project2_type2. The lookups run once
         * per holder, not on every bind.
         */
        val nameText: TextView = itemView.findViewById(R.id.tv_type)
    }
}

/*
 * Lists QuestionInfo rows using one of three holder classes. getItemViewType asks
 * QuestionsBaseViewHolder.getType for a number for each question. onCreateViewHolder turns that
 * number into QuestionsViewHolder2, QuestionsViewHolder3 or, for any other value,
 * QuestionsViewHolder1. Binding hands the question to the holder's own setData, and tap handling
 * is left to the holder. setData replaces the rows and addData appends them.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsBaseViewHolder
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder1
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder2
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder3

import wellalia.Community.QuestionInfo

/**
 * 问答列表, 行的样式按第一个回答的图片/视频数量选择(QuestionsBaseViewHolder.getType)
 * 点击行进入问题详情(由ViewHolder处理)
 */
class HomeQuestionsHotItemAdapter(var context: Context, var tag: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<QuestionInfo>()

    fun setData(list: List<QuestionInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<QuestionInfo>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The value is computed anew for each position, so a question whose answer media changes
        // can switch layouts on the next rebind.
        return QuestionsBaseViewHolder.getType(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // These branches must match the values that getType returns. Any value other than 2 or 3,
        // including unexpected ones, falls back to the layout of type 1.
        return when (viewType) {
            2 -> QuestionsViewHolder2(layoutInflater.inflate(QuestionsViewHolder2.viewId, parent, false))
            3 -> QuestionsViewHolder3(layoutInflater.inflate(QuestionsViewHolder3.viewId, parent, false))
            else -> QuestionsViewHolder1(layoutInflater.inflate(QuestionsViewHolder1.viewId, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder that is not a QuestionsBaseViewHolder is left unbound.
        if (holder is QuestionsBaseViewHolder) {
            holder.setData(list[position])
            // Every row passes 0 here.
            holder.setBottomViewLineType(0)
        }
    }
}

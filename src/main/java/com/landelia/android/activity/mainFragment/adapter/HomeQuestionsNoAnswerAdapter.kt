/*
 * Shows unanswered questions, all laid out with QuestionsViewHolder1. A tap on a row is sent to
 * the page through HomeQuestionsNoAnswerAdapterCallback instead of being handled by the holder.
 * setData replaces the rows, addData appends a non-empty page, and both redraw the whole list. The
 * page registers the callback with its setter before taps are expected. While no callback is set,
 * taps do nothing.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder1
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Community.QuestionInfo

/**
 * 待回答的问题列表, 点击行回调给页面
 */
class HomeQuestionsNoAnswerAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface HomeQuestionsNoAnswerAdapterCallback {
        fun onClickCallback(model: QuestionInfo)
    }

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<QuestionInfo>()
    /**
     * Stays null until the page calls the setter. A null value makes a row tap a no-op.
     */
    private var homeQuestionsNoAnswerAdapterCallback: HomeQuestionsNoAnswerAdapterCallback? = null

    fun setHomeQuestionsNoAnswerAdapterCallback(callback: HomeQuestionsNoAnswerAdapterCallback?) {
        this.homeQuestionsNoAnswerAdapterCallback = callback
    }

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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only one layout is used, so viewType is ignored.
        return QuestionsViewHolder1(layoutInflater.inflate(QuestionsViewHolder1.viewId, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The question is read at bind time, so the listener below reports the question the row
        // showed when it was last bound.
        val model = list[position]
        if (holder is QuestionsViewHolder1) {
            holder.setData(model)
            holder.setBottomViewLineType(0)
        }
        // setData sets its own click listener; this one replaces it so the page decides what a tap does.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // With no callback registered, the tap is dropped.
                homeQuestionsNoAnswerAdapterCallback?.onClickCallback(model)
            }
        })
    }
}

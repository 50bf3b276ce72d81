/*
 * Lists answers in a RecyclerView, choosing one of three row layouts for each answer.
 * getItemViewType asks QuestionsDetailsMoreBaseViewHolder.getType for a number, onCreateViewHolder
 * turns 2 and 3 into the matching holders and every other value into holder 1, and
 * onBindViewHolder hands the answer to that holder. Each bound holder gets a callback that writes
 * its changed answer back into list, and row clicks report the current model through
 * questionsDetailsMoreItemAdapterCallback.
 */
package com.landelia.android.activity.questionsDetails.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreBaseViewHolder
import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreViewHolder1
import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreViewHolder2
import com.landelia.android.activity.questionsDetails.adapter.viewHolder.QuestionsDetailsMoreViewHolder3
import com.landelia.android.utils.NoMultipleClickListener

import java.util.ArrayList

import wellalia.Community

class QuestionsDetailsMoreItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Community.AnswerInfo>()

    /**
     * Replaces the whole list, while addData appends to it; both redraw every row with
     * notifyDataSetChanged.
     */
    fun setData(list: List<Community.AnswerInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Community.AnswerInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val model = list[position]
        return QuestionsDetailsMoreBaseViewHolder.getType(model)
    }

    /**
     * For example, a type of 3 inflates QuestionsDetailsMoreViewHolder3.viewId, while a type of 1,
     * 0 or any other unknown value falls through to holder 1. Every branch assigns a holder, so
     * the !! below cannot fail.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null

        if (viewType == 2) {
            val view = layoutInflater.inflate(QuestionsDetailsMoreViewHolder2.viewId, null)
            viewHolder = QuestionsDetailsMoreViewHolder2(view)
        } else if (viewType == 3) {
            val view = layoutInflater.inflate(QuestionsDetailsMoreViewHolder3.viewId, null)
            viewHolder = QuestionsDetailsMoreViewHolder3(view)
        } else {
            val view = layoutInflater.inflate(QuestionsDetailsMoreViewHolder1.viewId, null)
            viewHolder = QuestionsDetailsMoreViewHolder1(view)
        }
        return viewHolder!!
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]

        if (holder is QuestionsDetailsMoreViewHolder1) {
            holder.setData(model)
        }

        if (holder is QuestionsDetailsMoreViewHolder2) {
            holder.setData(model)
        }

        if (holder is QuestionsDetailsMoreViewHolder3) {
            holder.setData(model)
        }
        (holder as QuestionsDetailsMoreBaseViewHolder).answerChangedCallback = { list[position] = it }

        // The listener is set again on every bind, so a recycled row reports the model it
        // currently shows, not an earlier one, with the votes taken on it since.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                questionsDetailsMoreItemAdapterCallback?.onClickCallback(list[position])
            }
        })
    }

    /**
     * While this is left null, row clicks are ignored.
     */
    var questionsDetailsMoreItemAdapterCallback: QuestionsDetailsMoreItemAdapterCallback? = null

    interface QuestionsDetailsMoreItemAdapterCallback {
        fun onClickCallback(model: Community.AnswerInfo)
    }

}

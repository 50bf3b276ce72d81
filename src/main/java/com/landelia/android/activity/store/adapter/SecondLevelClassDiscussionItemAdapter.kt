/*
 * Shows KindIdQuestion entries as discussion rows, each with the question content and a formatted
 * answer count. setData clears the list and copies the new entries in, and addData appends a
 * non-empty batch; each redraws the whole list. A tap passes the row's model to
 * secondLevelClassDiscussionItemAdapterCallback through NoMultipleClickListener, and nothing
 * happens when no callback is set. The adapter keeps no selection state.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.NoMultipleClickListener
import wellalia.Itemkind.KindIdQuestion

class SecondLevelClassDiscussionItemAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<KindIdQuestion>()

    var secondLevelClassDiscussionItemAdapterCallback: SecondLevelClassDiscussionItemAdapterCallback? =
        null

    interface SecondLevelClassDiscussionItemAdapterCallback {
        fun onClickCallback(model: KindIdQuestion)
    }

    /**
     * Old entries are dropped, then every element of the new list is copied in, whatever its size.
     */
    fun setData(list: List<KindIdQuestion>) {
        this.list.clear()
        if (list.size > 4) {
            this.list.addAll(list)
        } else {
            this.list.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun addData(list: List<KindIdQuestion>) {
        // An empty batch leaves the list and the display untouched.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView = layoutInflater.inflate(R.layout.item_second_level_class_discussion, null)
        return MyViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        // position stays within list bounds because getItemCount reports list.size.
        val model = list[position]

        myViewHolder.discussionTitleText.text = model.content
        // answerNum is formatted by CommonUtils.getCountStyle1, and the 回答 label follows it.
        myViewHolder.discussionCountText.text =
            "${CommonUtils.getCountStyle1(model.answerNum)}回答"

        // The model captured at bind time is the one handed to the callback.
        myViewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                secondLevelClassDiscussionItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    /**
     * Each row looks up its two TextViews once when it is inflated.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val discussionTitleText: TextView = itemView.findViewById(R.id.discussionTitleText)
        val discussionCountText: TextView = itemView.findViewById(R.id.discussionCountText)
    }
}

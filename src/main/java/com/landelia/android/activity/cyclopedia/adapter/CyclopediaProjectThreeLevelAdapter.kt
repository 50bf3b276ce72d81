/*
 * Binds a list of Wiki.WikiItemInfo records to rows of item_cyclopedia_project_three_level, one
 * row per record. Each row shows the name, score, formatted experience count, price and several
 * text fields. Callers fill the list through setData or addData, and both redraw the whole list.
 * Row taps go to cyclopediaProjectThreeLevelAdapterCallback, which may stay null, in which case
 * taps do nothing.
 */
package com.landelia.android.activity.cyclopedia.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.CommonUtils

import java.util.ArrayList

import wellalia.Wiki

class CyclopediaProjectThreeLevelAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    /**
     * Backing list read by getItemCount and onBindViewHolder; change it only through setData or
     * addData so that the adapter is notified.
     */
    var list = ArrayList<Wiki.WikiItemInfo>()
    var cyclopediaProjectThreeLevelAdapterCallback: CyclopediaProjectThreeLevelAdapterCallback? =
        null

    fun setData(list: List<Wiki.WikiItemInfo>) {
        this.list.clear()
        this.list.addAll(list)

        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, so passing the same records twice shows them twice, and it still
     * redraws every row rather than only the new range.
     */
    fun addData(list: List<Wiki.WikiItemInfo>) {
        this.list.addAll(list)

        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeName: TextView = itemView.findViewById(R.id.typeName)
        val gradeText: TextView = itemView.findViewById(R.id.gradeText)
        val experienceCount: TextView = itemView.findViewById(R.id.experienceCount)
        val text1: TextView = itemView.findViewById(R.id.text1)
        val text2: TextView = itemView.findViewById(R.id.text2)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val modeText: TextView = itemView.findViewById(R.id.modeText)
        val timeText: TextView = itemView.findViewById(R.id.timeText)
        val resultTimeText: TextView = itemView.findViewById(R.id.resultTimeText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_cyclopedia_project_three_level, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        val model = list[position]
        myViewHolder.typeName.text = model.wikiItemName
        // The raw count is formatted by CommonUtils.getCountStyle1, and then a fixed text suffix
        // is appended.
        myViewHolder.experienceCount.text = CommonUtils.getCountStyle1(model.experienceNum) + "人体验过"
        myViewHolder.gradeText.text = model.score
        // TextUtils.isEmpty is true for both null and an empty string, so either case shows the
        // same placeholder text; the three fields below follow the same rule.
        myViewHolder.text1.text = if (!TextUtils.isEmpty(model.feature)) model.feature else "暂无"
        myViewHolder.text2.text = if (!TextUtils.isEmpty(model.users)) model.users else "暂无"
        myViewHolder.priceText.text = "${model.proposedPrice}元起"
        myViewHolder.modeText.text =
            if (!TextUtils.isEmpty(model.treatMode)) model.treatMode else "暂无"
        myViewHolder.timeText.text =
            if (!TextUtils.isEmpty(model.recoveryPeriod)) model.recoveryPeriod else "暂无"
        myViewHolder.resultTimeText.text =
            if (!TextUtils.isEmpty(model.continuativeTime)) model.continuativeTime else "暂无"
        // The listener is replaced on every bind and captures this bind's model and position,
        // which are what onClickCallback receives.
        myViewHolder.itemView.setOnClickListener {
            cyclopediaProjectThreeLevelAdapterCallback?.onClickCallback(model, position)
        }
    }

    interface CyclopediaProjectThreeLevelAdapterCallback {
        fun onClickCallback(
            model: Wiki.WikiItemInfo,
            p: Int
        )
    }

}

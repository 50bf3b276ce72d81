/*
 * Shows wiki-type search results as detailed project cards and opens the wiki detail screen for a
 * card when it is tapped. setData and addData change the shared list and then refresh all rows.
 * onCreateViewHolder inflates the three-level card layout into a MyViewHolder, and
 * onBindViewHolder fills that holder's views from the item at the bound position.
 */
package com.landelia.android.activity.search.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.WikiDetailActivity
import com.landelia.android.utils.CommonUtils

import wellalia.Appsearch

class SearchProjectWikiAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater?
    var list = ArrayList<Appsearch.SearchListWikiItem>()
    fun setData(list: List<Appsearch.SearchListWikiItem>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Appsearch.SearchListWikiItem>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            layoutInflater!!.inflate(R.layout.item_cyclopedia_project_three_level, null)
        return MyViewHolder(view)

    }

    override fun getItemCount(): Int {

        return list.size

    }

    /**
     * Looks up the card's text views once per holder, so rebinding a recycled holder does not
     * search the view tree again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeName = itemView.findViewById<TextView>(R.id.typeName)
        val gradeText = itemView.findViewById<TextView>(R.id.gradeText)
        val experienceCount = itemView.findViewById<TextView>(R.id.experienceCount)
        val text1 = itemView.findViewById<TextView>(R.id.text1)
        val text2 = itemView.findViewById<TextView>(R.id.text2)
        val priceText = itemView.findViewById<TextView>(R.id.priceText)
        val modeText = itemView.findViewById<TextView>(R.id.modeText)
        val timeText = itemView.findViewById<TextView>(R.id.timeText)
        val resultTimeText = itemView.findViewById<TextView>(R.id.resultTimeText)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        // Each optional text falls back to a fixed placeholder when TextUtils.isEmpty reports null
        // or empty. Every view is set on every bind, so a recycled row never keeps text from its
        // earlier item.
        list[position].let {
            myViewHolder.typeName.text = it.kindName
            // The usage count is formatted by CommonUtils.getCountStyle1 and gets a fixed suffix.
            // Score and price are printed as they are through string templates, and price also
            // gets a fixed suffix.
            myViewHolder.experienceCount.text = "${CommonUtils.getCountStyle1(it.usedNumber)}人体验过"
            myViewHolder.gradeText.text = "${it.score}"
            myViewHolder.text1.text = if (TextUtils.isEmpty(it.feature)) "暂无" else it.feature
            myViewHolder.text2.text = if (TextUtils.isEmpty(it.fitPeople)) "暂无" else it.fitPeople
            myViewHolder.priceText.text = "${it.price}元起"
            myViewHolder.modeText.text = if (TextUtils.isEmpty(it.treatMode)) "暂无" else it.treatMode
            myViewHolder.timeText.text = if (TextUtils.isEmpty(it.recoveryPeriod)) "暂无" else it.recoveryPeriod
            myViewHolder.resultTimeText.text = if (TextUtils.isEmpty(it.continuativeTime)) "暂无" else it.continuativeTime
            // Each bind replaces the previous listener, and the lambda captures this item. A tap
            // therefore opens the wiki id, as a string, of the row now shown.
            myViewHolder.itemView.setOnClickListener { _ ->
                WikiDetailActivity.StartForCP(context, it.wikiId.toString())
            }
        }
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }
}

/*
 * Binds Comment.ReplyInfo items into item_store_details_evaluate rows, showing avatar, name and
 * content, with the two preview lines and the more row hidden on every bind. Tapping the avatar
 * opens MyCenterHomeActivity for the reply's accountId; tapping anywhere else on the row sends the
 * reply and its position to the registered callback. setData replaces the list and addData appends
 * the next page, and both redraw every row.
 */
package com.landelia.android.activity.storeEvaluate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Comment

/**
 * Replies to a store review. A reply carries no preview of its own replies, so the "more replies"
 * row stays hidden; tapping a row hands the reply to the callback.
 */
class StoreEvaluateDetailsAdapter(var context: Context, type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0 and is then overwritten by the init block at the end of the class, which runs
     * after this initializer.
     */
    var type = 0
    var list = ArrayList<Comment.ReplyInfo>()
    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var storeEvaluateDetailsAdapterCallback: StoreEvaluateDetailsAdapterCallback? = null

    fun setStoreEvaluateDetailsAdapterCallback(callback: StoreEvaluateDetailsAdapterCallback?) {
        this.storeEvaluateDetailsAdapterCallback = callback
    }

    fun setData(list: List<Comment.ReplyInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Comment.ReplyInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_store_details_evaluate, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list[position]
        // The avatar address is fileUrl, a slash and headImg: a headImg of "a.png" loads fileUrl +
        // "/a.png".
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.headImg, myViewHolder.userPhoto)
        myViewHolder.userName.text = model.name
        myViewHolder.contentText.text = model.content
        // Hidden on each bind, so no recycled row can show these parts.
        myViewHolder.text1.visibility = View.GONE
        myViewHolder.text2.visibility = View.GONE
        myViewHolder.moreView.visibility = View.GONE
        // Listeners are set again on every bind, so a recycled row always acts on the reply it
        // currently shows.
        myViewHolder.userPhoto.setOnClickListener {
            MyCenterHomeActivity.Start(context, model.accountId)
        }
        myViewHolder.itemView.setOnClickListener {
            // The position is the one at bind time; setData and addData redraw all rows, so it is
            // refreshed whenever the list changes through them.
            storeEvaluateDetailsAdapterCallback?.onClickCallback(model, position)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.userPhoto)
        val userName: TextView = itemView.findViewById(R.id.userName)
        val contentText: TextView = itemView.findViewById(R.id.contentText)
        val moreView: LinearLayout = itemView.findViewById(R.id.moreView)
        val text1: TextView = itemView.findViewById(R.id.text1)
        val text2: TextView = itemView.findViewById(R.id.text2)
    }

    interface StoreEvaluateDetailsAdapterCallback {
        fun onClickCallback(model: Comment.ReplyInfo, p: Int)
        fun onMoreEvaluateClickCallback(model: Comment.ReplyInfo)
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this assignment
     * happens after type is set to 0.
     */
    init {
        this.type = type
    }
}

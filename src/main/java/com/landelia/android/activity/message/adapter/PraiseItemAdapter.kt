package com.landelia.android.activity.message.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.activity.questionsDetails.QuestionsDetailsActivity2
import com.landelia.android.activity.storeEvaluate.StoreEvaluateDetailsActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Message

/**
 * Lists praise messages. Rows use the shared item_reply_item layout, and the image and play icon
 * stay hidden unless a kind shows them.
 */
class PraiseItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    var layoutInflater: LayoutInflater?
    var list: ArrayList<Message.QueryMessagePraise> = ArrayList()

    /**
     * Replaces every row, so an empty list clears the adapter.
     */
    fun setData(list: List<Message.QueryMessagePraise>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends a page, and an empty page triggers no refresh. A full refresh makes the former last
     * row rebind and show its divider again.
     */
    fun addData(list: List<Message.QueryMessagePraise>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With a null parent, the layout_ attributes on the XML root are not applied.
        val inflate = layoutInflater!!.inflate(R.layout.item_reply_item, null)
        return MyViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val bean = list[position]
        // A status of 1 marks the message unread.
        if (bean.status == 1) {
            viewHolder.unreadIcon.visibility = View.VISIBLE
        } else{
            viewHolder.unreadIcon.visibility = View.GONE
        }
        // The icon path is joined to fileUrl with a slash.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + bean.praiserIcon, viewHolder.userPhoto)
        viewHolder.text1.text =
            bean.praiserName + " " + (TimeUtil.getTimeShowString(bean.praiseTime))
        viewHolder.userPhoto.setOnClickListener {
            MyCenterHomeActivity.Start(context, bean.praiserId)
        }
        // Holders are recycled, so both optional views are reset before the kind decides what is
        // visible.
        viewHolder.img.visibility = View.GONE
        viewHolder.playIcon.visibility = View.GONE
        // Kind 1 opens the evaluation and kind 2 opens the question. Any other kind only sets the
        // generic text.
        when (bean.kind) {
            1 -> {
                viewHolder.text2.text = ("赞了你的项目评价")
                viewHolder.itemView.setOnClickListener {
                    viewHolder.unreadIcon.visibility = View.GONE
                    StoreEvaluateDetailsActivity.Start(
                        context,
                        bean.mainRecordId.toLong(),
                        null
                    )
                }
                // The image shows only when a picture path is present.
                if (!TextUtils.isEmpty(bean.mainRecordPicture)) {
                    viewHolder.img.visibility = View.VISIBLE
                    GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + bean.mainRecordPicture, viewHolder.img)
                } else {
                    viewHolder.img.visibility = View.GONE
                }
            }
            2 -> {
                viewHolder.text2.text = ("赞复了你的提问")
                viewHolder.itemView.setOnClickListener {
                    viewHolder.unreadIcon.visibility = View.GONE
                    QuestionsDetailsActivity2.Start(context, bean.mainRecordId.toString())
                }
            }else -> {
            viewHolder.text2.text = ("赞了你")
            }
        }
        // Only the last row hides its divider. With a single item, 0 >= 0 hides it.
        if (position >= list.size - 1) {
            viewHolder.lineView.visibility = View.GONE
        } else {
            viewHolder.lineView.visibility = View.VISIBLE
        }
    }

    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val text1: TextView = itemView.findViewById(R.id.text1)
        val text2: TextView = itemView.findViewById(R.id.text2)
        val userPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.userPhoto)
        val lineView: View = itemView.findViewById(R.id.lineView)
        val playIcon: ImageView = itemView.findViewById(R.id.playIcon)
        val unreadIcon: ImageView = itemView.findViewById(R.id.unreadIcon)
    }

    init {
        layoutInflater = LayoutInflater.from(context)
        this.context = context
    }
}

/*
 * Renders SessionItemModel rows into item_message_session, with avatar, title, last content, time
 * and an unread badge. A tap on a row is forwarded to messageSessionItemAdapterCallback. The list
 * is only ever replaced whole through setData, because this adapter has no append method. The
 * callback is a public nullable property, and while it is unset a tap does nothing.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.message.model.SessionItemModel
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 消息页的会话列表: 系统通知入口和聊天会话, 点击行回调给页面
 */
class MessageSessionItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface MessageSessionItemAdapterCallback {
        fun onClickCallback(model: SessionItemModel)
    }

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<SessionItemModel>()
    /**
     * Public and nullable. It can be assigned at any time, because each bound listener reads it
     * only when the tap happens.
     */
    var messageSessionItemAdapterCallback: MessageSessionItemAdapterCallback? = null

    fun setData(list: List<SessionItemModel>) {
        this.list.clear()
        this.list.addAll(list)
        // The whole list is redrawn, so every badge and photo is bound again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(layoutInflater.inflate(R.layout.item_message_session, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]
        // Holders are recycled, so an empty photo clears the old image instead of leaving it in
        // place.
        if (TextUtils.isEmpty(model.sessionPhoto)) {
            viewHolder.sessionPhoto.setImageDrawable(null)
        } else {
            // The photo string is passed to the loader exactly as stored, with no fileUrl prefix.
            GlideLoadUtils.loadImage(model.sessionPhoto, viewHolder.sessionPhoto)
        }
        viewHolder.sessionTitle.text = model.sessionTitle
        viewHolder.sessionContent.text = model.sessionContent
        viewHolder.sessionTime.text = model.sessionTime
        // A zero or negative count hides the badge. The badge is made visible again whenever the
        // count is positive, so it recovers on recycled rows.
        if (model.sessionUnreadCount > 0) {
            viewHolder.unreadCountText.visibility = View.VISIBLE
            // For example, 5 shows "5", 99 shows "99" and 100 shows "99+".
            viewHolder.unreadCountText.text = if (model.sessionUnreadCount > 99) "99+" else model.sessionUnreadCount.toString()
        } else {
            viewHolder.unreadCountText.visibility = View.GONE
        }
        // A new listener replaces the old one on each bind, capturing the model for this position.
        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                messageSessionItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sessionPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.sessionPhoto)
        val sessionTitle: TextView = itemView.findViewById(R.id.sessionTitle)
        val sessionContent: TextView = itemView.findViewById(R.id.sessionContent)
        val sessionTime: TextView = itemView.findViewById(R.id.sessionTime)
        val unreadCountText: TextView = itemView.findViewById(R.id.unreadCountText)
    }
}

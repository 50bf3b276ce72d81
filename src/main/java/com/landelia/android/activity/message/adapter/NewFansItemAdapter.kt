/*
 * Shows a RecyclerView list of new-follower messages, each row with the fan's avatar, name, an
 * unread marker and a follow-back button. The hosting screen fills the list through setData, which
 * replaces it, or addData, which appends, and both redraw every row. onBindViewHolder sets the
 * button state from the message's mutualFans value together with followedFans, a set of fan ids
 * followed back from this adapter, so a row keeps its followed look when it scrolls off and is
 * bound again. Tapping the avatar opens that fan's home page.
 */
package com.landelia.android.activity.message.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Message

class NewFansItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Message.QueryMessageFans>()
    /**
     * Ids of fans followed back through bt1 in this adapter; setData does not clear it, so it
     * survives when the list is replaced.
     */
    private val followedFans = HashSet<Any?>()

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val unreadIcon = itemView.findViewById<ImageView>(R.id.unreadIcon)
        val userPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.user_photo)
        val text1 = itemView.findViewById<TextView>(R.id.text1)
        val text2 = itemView.findViewById<TextView>(R.id.text2)
        val bt1 = itemView.findViewById<TextView>(R.id.bt1)
        val lineView = itemView.findViewById<View>(R.id.lineView)
        // Switches bt1 between the followed look (true) and the follow-back look (false) by text,
        // text colour and background; it sets no click listener.
        fun isAttention(isTure: Boolean) {
            val context: Context = bt1.getContext()
            if (isTure) {
                bt1.setText("已关注")
                bt1.setTextColor(ContextCompat.getColor(context, R.color.black2))
                bt1.setBackgroundResource(R.drawable.buttom_style3_60)
            } else {
                bt1.setText("回粉")
                bt1.setTextColor(ContextCompat.getColor(context, R.color.white))
                bt1.setBackgroundResource(R.drawable.buttom_style1_60)
            }
        }

    }

    fun setData(list: List<Message.QueryMessageFans>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Message.QueryMessageFans>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    init {
        this.context = context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_new_fans_item, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        val queryMessageFans: Message.QueryMessageFans = list[position]
        // A status of 1 marks the message unread; any other value hides the icon.
        if (queryMessageFans.status == 1) {
            holder.unreadIcon.visibility = View.VISIBLE
        } else {
            holder.unreadIcon.visibility = View.GONE
        }
        val imgUrl = HttpMethodManger.fileUrl + "/" + queryMessageFans.fanserIcon
        GlideLoadUtils.loadImage(imgUrl, holder.userPhoto)
        holder.userPhoto.setOnClickListener {
            // Hides the icon in this view only; the model's status is unchanged, so a later rebind
            // shows it again if status is still 1.
            holder.unreadIcon.visibility = View.GONE
            MyCenterHomeActivity.Start(context, queryMessageFans.fanserId)
        }
        holder.text1.setText(queryMessageFans.fanserName)
        holder.text2.setText("关注了你")
        // mutualFans 2, or a follow-back sent from this list, counts as already followed. Any
        // other case offers the follow-back button.
        val isAttention = queryMessageFans.mutualFans == 2 || followedFans.contains(queryMessageFans.fanserId)
        holder.isAttention(isAttention)
        if (!isAttention) {
            holder.bt1.setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View?) {
                    AttentionManager.attentionForUser(true, queryMessageFans.fanserId)
                    // Recording the id keeps this row followed on rebind, since the model's
                    // mutualFans is not updated here; removing the listener and restyling bt1 then
                    // stop a second follow request from this holder.
                    followedFans.add(queryMessageFans.fanserId)
                    holder.bt1.setOnClickListener(null)
                    holder.isAttention(true)
                }
            })
        } else {
            // A recycled holder may still carry the follow listener of another fan
            holder.bt1.setOnClickListener(null)
        }
        // Hides the divider only under the last row; with 3 items, position 2 hides it and
        // positions 0 and 1 show it.
        if (position >= list.size - 1) {
            holder.lineView.visibility = View.GONE
        } else {
            holder.lineView.visibility = View.VISIBLE
        }
    }
}

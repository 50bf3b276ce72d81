package com.landelia.android.activity.message.adapter.viewHolder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 聊天Item 的 ViewHolder
 */

open class BaseChatItemViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)

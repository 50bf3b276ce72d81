/*
 * Binds a row that shows only the message time in titleText. The text and photoView fields are
 * looked up but never set by bindData. There is no showTime flag, so the time is written on every
 * bind.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.jzvd.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MyViewHolderUnknown(itemView: View) : BaseChatItemViewHolder(itemView) {

    /**
     * R is cn.jzvd.R, so this id resolves through that library's R class, unlike the two
     * app-qualified ids below.
     */
    val text: TextView = itemView.findViewById(R.id.text)
    val photoView: QMUIRadiusImageView = itemView.findViewById(com.landelia.android.R.id.photoView)
    val titleText : TextView = itemView.findViewById(com.landelia.android.R.id.titleText)

    fun bindData(context: Context, messageItemModel: ChatMessageItemModel) {
        val iMessage = messageItemModel.data
        // Visibility is not touched, so the header shows whatever the layout gives it; a null
        // message passes 0 as the time.
        titleText.text = TimeUtil.getTimeShowString(iMessage?.time ?: 0, true)
    }

    companion object {
        val layout: Int
            get() = com.landelia.android.R.layout.item_chat_unknown
    }
}

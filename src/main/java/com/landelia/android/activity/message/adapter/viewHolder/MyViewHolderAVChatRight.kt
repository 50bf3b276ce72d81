/*
 * Binds one chat row for a video call placed by the current user. The time header and body text
 * follow the same steps as the other party's row. The avatar ignores the model and is built from
 * the locally stored user profile.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.jzvd.R

import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 己方视频通话
 */

class MyViewHolderAVChatRight(itemView: View) :
    BaseChatItemViewHolder(itemView) {

    val text = itemView.findViewById<TextView>(R.id.text)
    val photoView = itemView.findViewById<QMUIRadiusImageView>(com.landelia.android.R.id.photoView)
    val titleText: TextView = itemView.findViewById(com.landelia.android.R.id.titleText)

    companion object {
        // The fields look up their ids in this layout, so the holder's view must be inflated from
        // it.
        fun getLayout(): Int {
            return com.landelia.android.R.layout.item_chat_avchat_right
        }
    }

    fun bindData(context: Context, messageItemModel: ChatMessageItemModel, showTitle: Boolean) {
        // 设置用户头像
        bindUserPhoto()

        val data = messageItemModel.data

        // 是否显示消息发送的时间
        if (showTitle) {
            titleText.visibility = View.VISIBLE
            // The time shows only when the caller passes showTitle. A null message passes time 0L
            // to the formatter.
            titleText.text = TimeUtil.getTimeShowString(data?.time ?: 0L, true)
        } else {
            titleText.visibility = View.GONE
        }

        text.text = "视频通话"
    }

    /**
     * 用户头像
     */
    private fun bindUserPhoto() {
        val context = photoView.context
        // The stored profile is read again on every bind, so a changed headImg appears on the next
        // bind. A missing profile is handled like an empty headImg.
        val userMessage = UserMessageManager.getUserMessage(context)
        val headImg = userMessage?.headImg
        // The URL is the file base joined to headImg with one slash. For example, base "x" and
        // headImg "a.png" give "x/a.png". Without a headImg the URL is empty.
        val userPhoto = if (headImg.isNullOrEmpty()) "" else HttpMethodManger.getFileUrl() + "/" + headImg
        GlideLoadUtils.loadImage(userPhoto, photoView)
    }
}

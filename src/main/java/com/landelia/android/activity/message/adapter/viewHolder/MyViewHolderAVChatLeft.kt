/*
 * Binds one chat row for a video call from the other party. bindData sets the avatar from the
 * model, where a resource id wins over a URL. It then shows or hides the time header and sets
 * fixed body text.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.jzvd.R

import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 对方视频通话
 */

class MyViewHolderAVChatLeft(itemView: View) :
    BaseChatItemViewHolder(itemView) {

    val text = itemView.findViewById<TextView>(R.id.text)
    val photoView = itemView.findViewById<QMUIRadiusImageView>(com.landelia.android.R.id.photoView)
    val titleText: TextView = itemView.findViewById(com.landelia.android.R.id.titleText)

    companion object {
        // The fields look up their views in this layout when the holder is built, so the view
        // passed to the constructor must be inflated from it.
        fun getLayout(): Int {
            return com.landelia.android.R.layout.item_chat_avchat_left
        }
    }

    fun bindData(context: Context, messageItemModel: ChatMessageItemModel, showTitle: Boolean) {
        // 设置用户头像
        val userPhoto = messageItemModel.userPhoto
        val userPhotoId = messageItemModel.userPhotoId
        bindUserPhoto(userPhoto, userPhotoId)

        val data = messageItemModel.data

        // 是否显示消息发送的时间
        if (showTitle) {
            titleText.visibility = View.VISIBLE
            // A null message passes time 0L to the formatter.
            titleText.text = TimeUtil.getTimeShowString(data?.time ?: 0L, true)
        } else {
            titleText.visibility = View.GONE
        }

        text.text = "视频通话"
    }

    /**
     * 用户头像
     */
    private fun bindUserPhoto(url: String?, urlId: Int) {
        // A userPhotoId of 0 means there is no bundled image, so the URL is loaded through Glide
        // instead, with a mipmap resource passed as well.
        if (urlId != 0) {
            photoView.setImageResource(urlId)
        } else {
            GlideLoadUtils.loadImage(url, photoView, com.landelia.android.R.mipmap.doctor_tem_v_1)
        }
    }
}

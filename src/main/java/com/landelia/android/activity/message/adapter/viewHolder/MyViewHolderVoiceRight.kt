/*
 * Binds an outgoing voice message row. It uses MyViewHolderVoiceLeft's duration and source helpers
 * and the same ChatVoicePlayer toggle. It adds send-status indicators driven by the message's
 * MsgStatusEnum. The avatar comes from the locally saved user info, not from the chat model.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.GlideLoadUtils
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 己方语音消息
 */
class MyViewHolderVoiceRight(itemView: View) : BaseChatItemViewHolder(itemView) {

    val photoView: QMUIRadiusImageView = itemView.findViewById(R.id.photoView)
    val titleText: TextView = itemView.findViewById(R.id.titleText)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    val failedBt: ImageView = itemView.findViewById(R.id.failedBt)
    val voiceView: LinearLayout = itemView.findViewById(R.id.voiceView)
    val voiceState: TextView = itemView.findViewById(R.id.voiceState)
    val voiceTime: TextView = itemView.findViewById(R.id.voiceTime)

    companion object {
        fun getLayout(): Int {
            return R.layout.item_chat_voice_right
        }
    }

    fun bindData(context: Context, messageItemModel: ChatMessageItemModel, showTime: Boolean) {
        // The model's photo fields are not used for one's own messages.
        bindUserPhoto()

        val message = messageItemModel.data
        if (showTime) {
            titleText.visibility = View.VISIBLE
            titleText.text = TimeUtil.getTimeShowString(message?.time ?: 0L, true)
        } else {
            titleText.visibility = View.GONE
        }

        val attachment = message?.attachment as? FileAttachment
        voiceTime.text = MyViewHolderVoiceLeft.voiceTimeText(attachment)
        // The same rule applies as for incoming voice: a local file when one is present, else the
        // URL.
        val source = MyViewHolderVoiceLeft.voiceSource(attachment)
        // Recomputed on each bind, so a recycled row shows "‖" only if its own source is the one
        // playing.
        voiceState.text = if (ChatVoicePlayer.isPlaying(source)) "‖" else "▶"
        voiceView.setOnClickListener {
            // Taps do nothing when there is neither a file nor a URL.
            source ?: return@setOnClickListener
            if (ChatVoicePlayer.isPlaying(source)) {
                ChatVoicePlayer.stop()
            } else {
                voiceState.text = "‖"
                // The glyph resets to "▶" when the clip ends, is stopped, or fails to start.
                ChatVoicePlayer.play(source) { voiceState.text = "▶" }
            }
        }

        // 发送状态(加载中、成功、失败)
        when (message?.status) {
            // While the message is sending, only the spinner shows.
            MsgStatusEnum.sending -> {
                progressBar.visibility = View.VISIBLE
                failedBt.visibility = View.GONE
            }
            MsgStatusEnum.success -> {
                progressBar.visibility = View.GONE
                failedBt.visibility = View.GONE
            }
            MsgStatusEnum.fail -> {
                progressBar.visibility = View.GONE
                // A failed send shows failedBt, and no click handler is attached to it here.
                failedBt.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * 用户头像：己方的头像取本地保存的用户信息
     */
    private fun bindUserPhoto() {
        val userMessage = UserMessageManager.getUserMessage(photoView.context)
        // A missing saved user gives a null headImg, which is treated as empty.
        val headImg = userMessage?.headImg
        // An empty head image path passes "" to the loader. Otherwise the URL is fileUrl + "/" +
        // headImg.
        GlideLoadUtils.loadImage(if (headImg.isNullOrEmpty()) "" else HttpMethodManger.fileUrl + "/" + headImg, photoView)
    }
}

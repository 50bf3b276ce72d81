/*
 * Binds an incoming voice message row: avatar, an optional time header, the duration label, and a
 * play or pause glyph driven by ChatVoicePlayer. The companion helpers voiceSource and
 * voiceTimeText are also used by MyViewHolderVoiceRight. A tap on the bubble toggles playback of
 * this message's source. The glyph is set to "‖" when playback starts and reset to "▶" by the
 * player's onStop callback, whether the clip ends, is stopped, or fails to start.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.utils.GlideLoadUtils
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import java.io.File

/**
 * 对方语音消息
 */
class MyViewHolderVoiceLeft(itemView: View) : BaseChatItemViewHolder(itemView) {

    val photoView: QMUIRadiusImageView = itemView.findViewById(R.id.photoView)
    val titleText: TextView = itemView.findViewById(R.id.titleText)
    val voiceView: LinearLayout = itemView.findViewById(R.id.voiceView)
    val voiceState: TextView = itemView.findViewById(R.id.voiceState)
    val voiceTime: TextView = itemView.findViewById(R.id.voiceTime)

    companion object {
        fun getLayout(): Int {
            return R.layout.item_chat_voice_left
        }

        /**
         * The local file when it is there, else the attachment's URL.
         */
        fun voiceSource(attachment: FileAttachment?): String? {
            attachment ?: return null
            val path = attachment.path
            // A downloaded copy is used only if it exists as a regular file. Otherwise the remote
            // URL is returned, and it may be null.
            if (!TextUtils.isEmpty(path) && File(path).isFile) return path
            return attachment.url
        }

        /**
         * 语音时长，如 3"
         */
        fun voiceTimeText(attachment: FileAttachment?): String {
            val duration = (attachment as? AudioAttachment)?.duration ?: 0L
            // Rounds milliseconds to the nearest second with a minimum of 1. For example, 0 gives
            // 1, 1499 gives 1, 1500 gives 2 and 61400 gives 61. A null or non-audio attachment
            // counts as 0.
            val seconds = Math.max(1L, (duration + 500) / 1000)
            return "$seconds\""
        }
    }

    fun bindData(context: Context, messageItemModel: ChatMessageItemModel, showTime: Boolean) {
        bindUserPhoto(messageItemModel.userPhoto, messageItemModel.userPhotoId)

        val message = messageItemModel.data
        if (showTime) {
            titleText.visibility = View.VISIBLE
            // A missing message is passed to the formatter as time 0.
            titleText.text = TimeUtil.getTimeShowString(message?.time ?: 0L, true)
        } else {
            titleText.visibility = View.GONE
        }

        val attachment = message?.attachment as? FileAttachment
        voiceTime.text = voiceTimeText(attachment)
        val source = voiceSource(attachment)
        // Set on every bind, so a recycled row shows the right glyph for whether its clip is the
        // one playing.
        voiceState.text = if (ChatVoicePlayer.isPlaying(source)) "‖" else "▶"
        voiceView.setOnClickListener {
            // A message with no file and no URL ignores taps.
            source ?: return@setOnClickListener
            if (ChatVoicePlayer.isPlaying(source)) {
                // Stopping runs the onStop lambda from the earlier play call, and that lambda
                // resets the glyph.
                ChatVoicePlayer.stop()
            } else {
                voiceState.text = "‖"
                // The lambda writes to this holder's voiceState, whichever message the holder
                // shows when playback ends. If play fails, the lambda runs at once and the glyph
                // returns to "▶".
                ChatVoicePlayer.play(source) { voiceState.text = "▶" }
            }
        }
    }

    /**
     * 用户头像
     */
    private fun bindUserPhoto(url: String?, urlId: Int) {
        // A non-zero resource id takes priority over the URL. The value 0 means there is no local
        // image.
        if (urlId != 0) {
            photoView.setImageResource(urlId)
        } else {
            GlideLoadUtils.loadImage(url, photoView, R.mipmap.doctor_tem_v_1)
        }
    }
}

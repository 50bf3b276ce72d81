/*
 * Binds a text chat row that also shows delivery state. The avatar is always the stored user's
 * headImg, never a value on the message item. The content goes through
 * MoonUtil.identifyFaceExpression and gets LinkMovementMethod so clickable spans respond to taps.
 * The time header depends on showTime, and the message's MsgStatusEnum toggles a progress bar and
 * a failure icon.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.jzvd.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.activity.message.view.emoji.MoonUtil
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.GlideLoadUtils
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MyViewHolderTextRight(itemView: View) : BaseChatItemViewHolder(itemView) {

    /**
     * R is cn.jzvd.R here, so only this id resolves through that library's R class; the rest name
     * the app's R in full.
     */
    val text: TextView = itemView.findViewById(R.id.text)
    val photoView: QMUIRadiusImageView = itemView.findViewById(com.landelia.android.R.id.photoView)
    val progressBar: ProgressBar = itemView.findViewById(com.landelia.android.R.id.progress_bar)
    val failedBt : ImageView = itemView.findViewById(com.landelia.android.R.id.failedBt)
    val titleText : TextView = itemView.findViewById(com.landelia.android.R.id.titleText)

    fun bindData(
        context: Context,
        messageItemModel: ChatMessageItemModel,
        showTime: Boolean
    ) {
        // Reads the stored user instead of messageItemModel.userPhoto, so every row of this type
        // shows the same avatar.
        bindUserPhoto()
        val iMessage = messageItemModel.data
        MoonUtil.identifyFaceExpression(context, text, iMessage?.content, 0)

        if (showTime) {
            titleText.visibility = View.VISIBLE
            // A null message passes 0 as the time.
            titleText.text = TimeUtil.getTimeShowString(iMessage?.time ?: 0, true)
        }else{
            titleText.visibility = View.GONE
        }
        text.movementMethod = LinkMovementMethod.getInstance()

        // Sending shows only the spinner, fail shows only the failure icon, and success hides
        // both; a null message or any other status leaves them as they were.
        when(iMessage?.status){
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
                failedBt.visibility = View.VISIBLE
            }
            else -> { }
        }

    }

    /**
     * The avatar is always the stored user's headImg. Without a headImg the URL is empty.
     */
    private fun bindUserPhoto() {
        // A null stored user yields a null photoId through the safe calls.
        val mUserInfo = UserMessageManager.getUserMessage(photoView.context)
        val photoId = mUserInfo?.headImg

        // For example, a headImg of "u1.png" loads fileUrl + "/u1.png".
        GlideLoadUtils.loadImage(if (photoId.isNullOrEmpty()) "" else HttpMethodManger.fileUrl + "/" + photoId, photoView)
    }

    companion object {
        val layout: Int
            get() = com.landelia.android.R.layout.item_chat_text_right
    }
}

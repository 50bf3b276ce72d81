/*
 * Binds a plain text chat row whose avatar comes from the message item. The timestamp header
 * appears only when showTime is set. MoonUtil.identifyFaceExpression writes the message content
 * into the text view, and LinkMovementMethod then lets taps on clickable spans in that text be
 * handled.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import cn.jzvd.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.activity.message.view.emoji.MoonUtil
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MyViewHolderTextLeft(itemView: View) : BaseChatItemViewHolder(itemView) {

    /**
     * R here is cn.jzvd.R, so this id resolves through that library's R class, while the other ids
     * use the app's own R.
     */
    val text: TextView = itemView.findViewById(R.id.text)
    val photoView: QMUIRadiusImageView = itemView.findViewById(com.landelia.android.R.id.photoView)
    val titleText : TextView = itemView.findViewById(com.landelia.android.R.id.titleText)

    fun bindData(context: Context, messageItemModel: ChatMessageItemModel, showTime: Boolean) {
        val iMessage = messageItemModel.data
        bindUserPhoto(messageItemModel.userPhoto, messageItemModel.userPhotoId)
        if (showTime) {
            titleText.visibility = View.VISIBLE
            // A null message passes 0 as the time.
            titleText.text = TimeUtil.getTimeShowString(iMessage?.time ?: 0, true)
        }else{
            titleText.visibility = View.GONE
        }

        MoonUtil.identifyFaceExpression(context, text, iMessage?.content, 0)
        // Without this movement method, taps on clickable spans in the text are not dispatched.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindUserPhoto(url: String, urlId: Int) {
        // A nonzero resource id wins; otherwise the URL is loaded with doctor_tem_v_1 passed as
        // the fallback image.
        if (urlId != 0){ //urlId有值为本地图片
            photoView.setImageResource(urlId)
        }else{ //否则加载网络图片
            GlideLoadUtils.loadImage(url, photoView, com.landelia.android.R.mipmap.doctor_tem_v_1)
        }

    }

    companion object {
        val layout: Int
            get() = com.landelia.android.R.layout.item_chat_text_left
    }
}

/*
 * Binds one image message sent by the current user. The steps match the received-image row: time
 * header, path choice, sizing through setImageSize, then a Glide load at that size. In addition,
 * the message's send status switches a progress bar and a failure button. The avatar comes from
 * the stored user profile, not the model, and the sizing returns RelativeLayout params with no
 * margin.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.activity.message.view.emoji.BitmapDecoder
import com.landelia.android.activity.message.view.emoji.ImageUtil
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ImageUtils
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.io.File

/**
 * 己方图片消息
 */

class MyViewHolderImageRight(itemView: View) :
    BaseChatItemViewHolder(itemView) {

    val imageView = itemView.findViewById<QMUIRadiusImageView>(R.id.imageView)
    val photoView = itemView.findViewById<QMUIRadiusImageView>(R.id.photoView)
    val progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)
    val failedBt = itemView.findViewById<ImageView>(R.id.failedBt)
    val titleText: TextView = itemView.findViewById(R.id.titleText)

    companion object {
        // The fields, including progressBar and failedBt, look up their ids in this layout, so the
        // holder's view must be inflated from it.
        fun getLayout(): Int {
            return R.layout.item_chat_image_right
        }
    }

    fun bindData(context: Context, messageItemModel: ChatMessageItemModel, showTitle: Boolean) {
        // 设置用户头像
        bindUserPhoto()

        val message = messageItemModel.data

        // 是否显示消息发送的时间
        if (showTitle) {
            titleText.visibility = View.VISIBLE
            titleText.text = TimeUtil.getTimeShowString(message?.time ?: 0L, true)
        } else {
            titleText.visibility = View.GONE
        }

        // The model must hold a message whose attachment is a FileAttachment. A null message or
        // another attachment type makes this cast throw, before the status views are touched.
        val attachment = message?.attachment as FileAttachment
        var path = attachment.path

        // A non-empty thumbPath wins, otherwise a non-empty path is kept, otherwise the empty
        // string is used. For example, thumbPath "t.jpg" with path "f.jpg" gives "t.jpg".
        val thumbPath = attachment.thumbPath
        if (!TextUtils.isEmpty(thumbPath)) {
            path = thumbPath
        } else if (!TextUtils.isEmpty(path)) {
        } else {
            path = ""
        }

        loadThumbnailImage(context, message, imageView, path)

        // 发送状态(加载中、成功、失败)
        when (message.status) {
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
            else -> {}
        }
    }

    private fun loadThumbnailImage(
        context: Context,
        message: IMMessage,
        imageView: QMUIRadiusImageView,
        path: String?
    ) {
        // When no size is found, the method returns before touching the view, so neither its
        // layout nor its image changes.
        val layoutParams = setImageSize(context, message, path)
            ?: return
        imageView.layoutParams = layoutParams

        QMUIDisplayHelper.getScreenWidth(context)

        // Glide decodes to the computed bounds and fits the picture inside them while keeping its
        // aspect ratio.
        val options = RequestOptions().override(layoutParams.width, layoutParams.height).fitCenter()
        Glide.with(imageView.context)
            .load(path)
            .apply(options)
            .into(imageView)
    }

    private fun setImageSize(
        context: Context,
        msg: IMMessage,
        thumbPath: String?
    ): ViewGroup.LayoutParams? {
        // The size is taken first from the bounds decoded from the file. If that yields null, it
        // falls back to the width and height stored in an image or video attachment. Any other
        // message type leaves it null, so null is returned.
        var imageSize: IntArray? = null
        if (thumbPath != null) {
            imageSize = BitmapDecoder.decodeBound(File(thumbPath))
        }

        if (imageSize == null) {
            if (msg.msgType == MsgTypeEnum.image) {
                val attachment = msg.attachment as ImageAttachment
                imageSize = intArrayOf(attachment.width, attachment.height)
            } else if (msg.msgType == MsgTypeEnum.video) {
                val attachment = msg.attachment as VideoAttachment
                imageSize = intArrayOf(attachment.width, attachment.height)
            }
        }
        var layoutParams: ViewGroup.LayoutParams? = null
        if (imageSize != null) {
            // Both edges scale with screen width. On a 720 px screen the max edge is 371.25 px and
            // the min edge 171 px, and both go to getThumbnailDisplaySize with the source size.
            val imageMaxEdge: Float = (QMUIDisplayHelper.getScreenWidth(context) * 0.515625).toFloat()
            val imageMinEdge: Float = (QMUIDisplayHelper.getScreenWidth(context) * 0.2375).toFloat()
            val imageViewSize: ImageUtil.ImageSize = ImageUtil.getThumbnailDisplaySize(
                imageSize[0].toFloat(), imageSize[1].toFloat(),
                imageMaxEdge, imageMinEdge
            )
            val degree: Int = ImageUtils.readPictureDegree(thumbPath)
            // A rotation of 90 or 270 degrees swaps width and height, so a computed 300 by 200
            // size becomes a box 200 wide and 300 high.
            if (degree == 90 || degree == 270) {
                layoutParams = RelativeLayout.LayoutParams(
                    imageViewSize.height.toInt(), imageViewSize.width.toInt()
                )
            } else {
                layoutParams = RelativeLayout.LayoutParams(
                    imageViewSize.width.toInt(), imageViewSize.height.toInt()
                )
            }
        }
        return layoutParams
    }

    /**
     * 用户头像
     */
    private fun bindUserPhoto() {
        // The stored profile is read on every bind. With no profile or an empty headImg, the URL
        // is the empty string.
        val context = photoView.context
        val userMessage = UserMessageManager.getUserMessage(context)
        val headImg = userMessage?.headImg
        // The URL is the file base joined to headImg with one slash. For example, base "x" and
        // headImg "a.png" give "x/a.png". Without a headImg the URL is empty.
        val userPhoto = if (headImg.isNullOrEmpty()) "" else HttpMethodManger.getFileUrl() + "/" + headImg
        GlideLoadUtils.loadImage(userPhoto, photoView)
    }

}

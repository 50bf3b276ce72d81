/*
 * Binds one received image message. bindData sets the avatar and time header, picks a local file
 * path from the attachment, and passes it to loadThumbnailImage. That method asks setImageSize for
 * view bounds, which come from the file's decoded size or from the attachment's stored dimensions.
 * Only then does Glide load the picture at exactly those bounds. When no size can be found, the
 * view keeps its old layout and no image is loaded.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.activity.message.view.emoji.BitmapDecoder
import com.landelia.android.activity.message.view.emoji.ImageUtil
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ImageUtils
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.io.File

/**
 * 对方图片消息
 */

class MyViewHolderImageLeft(itemView: View) :
    BaseChatItemViewHolder(itemView) {

    val imageView = itemView.findViewById<QMUIRadiusImageView>(R.id.imageView)
    val photoView = itemView.findViewById<QMUIRadiusImageView>(R.id.photoView)
    val titleText: TextView = itemView.findViewById(R.id.titleText)

    companion object {
        // The fields look up their ids in this layout, so the view given to the constructor must
        // come from it.
        fun getLayout(): Int {
            return R.layout.item_chat_image_left
        }
    }


    fun bindData(context: Context, messageItemModel: ChatMessageItemModel, showTitle: Boolean) {
        // 设置用户头像
        val userPhoto = messageItemModel.userPhoto
        val userPhotoId = messageItemModel.userPhotoId
        bindUserPhoto(userPhoto, userPhotoId)

        val message = messageItemModel.data

        // 是否显示消息发送的时间
        if (showTitle) {
            titleText.visibility = View.VISIBLE
            titleText.text = TimeUtil.getTimeShowString(message?.time ?: 0L, true)
        } else {
            titleText.visibility = View.GONE
        }

        // The model must hold a message whose attachment is a FileAttachment. A null message or
        // another attachment type makes this cast throw.
        val attachment = message?.attachment as FileAttachment
        var path = attachment.path

        // A non-empty thumbPath wins, otherwise a non-empty path is kept, otherwise the empty
        // string is used. For example, thumbPath "t.jpg" with path "f.jpg" gives "t.jpg", and an
        // empty thumbPath with path "f.jpg" gives "f.jpg".
        val thumbPath = attachment.thumbPath
        if (!TextUtils.isEmpty(thumbPath)) {
            path = thumbPath
        } else if (!TextUtils.isEmpty(path)) {
        } else {
            path = ""
        }

        loadThumbnailImage(context, message, imageView, path)
    }


    private fun loadThumbnailImage(
        context: Context,
        message: IMMessage,
        imageView: QMUIRadiusImageView,
        path: String?
    ) {

        val layoutParams = setImageSize(context, message, path)
        if (layoutParams == null) {
            return
        }
        imageView.layoutParams = layoutParams

        QMUIDisplayHelper.getScreenWidth(context)

        // Glide decodes to the computed view size and fits the picture inside it while keeping its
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
    ): LinearLayout.LayoutParams? {
        // The size is taken in order: first the bounds decoded from the file, and if that yields
        // null, the width and height stored in an image or video attachment. For any other message
        // type the size stays null and null is returned.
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
        var layoutParams: LinearLayout.LayoutParams? = null
        if (imageSize != null) {
            // Both edges scale with screen width. On a 1080 px screen the max edge is about 556.9
            // px and the min edge 256.5 px, and both go to getThumbnailDisplaySize with the source
            // size.
            val imageMaxEdge: Float = (QMUIDisplayHelper.getScreenWidth(context) * 0.515625).toFloat()
            val imageMinEdge: Float = (QMUIDisplayHelper.getScreenWidth(context) * 0.2375).toFloat()
            val imageViewSize: ImageUtil.ImageSize = ImageUtil.getThumbnailDisplaySize(
                imageSize[0].toFloat(), imageSize[1].toFloat(),
                imageMaxEdge,
                imageMinEdge
            )
            val degree: Int = ImageUtils.readPictureDegree(thumbPath)
            // A rotation of 90 or 270 degrees swaps width and height, so a computed 300 by 200
            // size becomes a box 200 wide and 300 high.
            if (degree == 90 || degree == 270) {
                layoutParams = LinearLayout.LayoutParams(
                    imageViewSize.height.toInt(), imageViewSize.width.toInt()
                )
            } else {
                layoutParams = LinearLayout.LayoutParams(
                    imageViewSize.width.toInt(), imageViewSize.height.toInt()
                )
            }

            // Only this received-side holder adds a margin: 16 dp on the left and zero on the
            // other sides.
            layoutParams.setMargins(QMUIDisplayHelper.dpToPx(16), 0, 0,0)
        }
        return layoutParams
    }

    /**
     * 用户头像
     */
    private fun bindUserPhoto(url: String?, urlId: Int) {
        // A non-zero resource id is shown directly. Otherwise the URL goes through Glide with a
        // mipmap resource passed alongside.
        if (urlId != 0) {
            photoView.setImageResource(urlId)
        } else {
            GlideLoadUtils.loadImage(url, photoView, R.mipmap.doctor_tem_v_1)
        }
    }
}

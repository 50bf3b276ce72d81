/*
 * Question card holder with one media slot. After the base class parses the first answer, it shows
 * a play icon and a cover when there are videos, and loads the first image otherwise.
 */
package com.landelia.android.activity.mainFragment.adapter.viewHolder

import android.view.View
import android.widget.ImageView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community.QuestionInfo

class QuestionsViewHolder2(itemView: View) : QuestionsBaseViewHolder(itemView) {
    companion object {
        val viewId = R.layout.item_home_recommend_item1
    }

    var playIcon = itemView.findViewById<ImageView>(R.id.playIcon)
    var recommendItemImage1 =
        itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage1)

    override fun setData(model: QuestionInfo) {
        super.setData(model)
        if (isHaveVideo) {
            playIcon.visibility = View.VISIBLE
            // Without a preview a fixed placeholder drawable is shown; with one, the first video
            // entry is loaded as the cover.
            if (!isPreview) {
                recommendItemImage1.setImageResource(R.mipmap.video_p_s_t_1)
            } else {
                val videoUrl = videoList[0]
                val videoUrlPrefix =
                    videoUrl.substring(0, 4)
                // An entry whose first four characters are http is loaded as it is; any other
                // entry is prefixed with HttpMethodManger.getFileUrl() and a slash.
                GlideLoadUtils.loadImage(
                    if (videoUrlPrefix == "http") videoUrl else HttpMethodManger.getFileUrl() + "/" + videoUrl,
                    recommendItemImage1
                )
            }
        } else {
            playIcon.visibility = View.GONE
            // The first image follows the same prefix rule as the video cover.
            val imageUrl = imageList[0]
            val imageUrlPrefix = imageUrl.substring(0, 4)
            GlideLoadUtils.loadImage(
                if (imageUrlPrefix == "http") imageUrl else HttpMethodManger.getFileUrl() + "/" + imageUrl,
                recommendItemImage1
            )
        }
    }
}

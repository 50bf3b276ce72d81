/*
 * Binds an answer's media into one thumbnail after the base setData runs. With a video, it shows
 * the play icon over a fixed drawable or, when isPreview is set, the first video path. Otherwise
 * it hides the icon and loads the first image path through GlideLoadUtils.
 */
package com.landelia.android.activity.questionsDetails.adapter.viewHolder

import android.view.View
import android.widget.ImageView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

class QuestionsDetailsMoreViewHolder2(itemView: View) :
    QuestionsDetailsMoreBaseViewHolder(itemView) {

    var recommendItemImage1: QMUIRadiusImageView = itemView.findViewById(R.id.recommendItemImage1)
    var playIcon: ImageView = itemView.findViewById(R.id.playIcon)

    override fun setData(model: Community.AnswerInfo) {
        super.setData(model)
        if (isHaveVideo) {
            playIcon.visibility = View.VISIBLE
            if (!isPreview){
                // Here videoList is not read, so it may be empty.
                recommendItemImage1.setImageResource(R.mipmap.video_p_s_t_1)
            }else{
                val path = videoList[0]
                // Relative paths are resolved against the file server
                GlideLoadUtils.loadImage(
                    if (path.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path else path,
                    recommendItemImage1
                )
            }
        } else {
            playIcon.visibility = View.GONE
            // imageList needs at least one String of four or more characters. Otherwise the index
            // or substring(0, 4) throws.
            val path = imageList[0]
            GlideLoadUtils.loadImage(
                if (path.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path else path,
                recommendItemImage1
            )
        }
    }

    companion object {
        val viewId = R.layout.item_questions_details_more_item1
    }
}

/*
 * Binds an answer's media into three thumbnails after the base setData runs. With a video, the
 * first slot shows the play icon over a fixed drawable or the first video path, and the other two
 * slots take imageList[0] and imageList[1]. Without one, the icon is hidden and the slots take the
 * first three image paths. Each path not starting with "http" is prefixed with getFileUrl() and a
 * slash before GlideLoadUtils loads it.
 */
package com.landelia.android.activity.questionsDetails.adapter.viewHolder

import android.view.View
import android.widget.ImageView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

class QuestionsDetailsMoreViewHolder3(itemView: View) :
    QuestionsDetailsMoreBaseViewHolder(itemView) {

    var recommendItemImage1: QMUIRadiusImageView = itemView.findViewById(R.id.recommendItemImage1)
    var recommendItemImage2: QMUIRadiusImageView = itemView.findViewById(R.id.recommendItemImage2)
    var recommendItemImage3: QMUIRadiusImageView = itemView.findViewById(R.id.recommendItemImage3)
    var playIcon: ImageView = itemView.findViewById(R.id.playIcon)

    override fun setData(model: Community.AnswerInfo) {
        super.setData(model)
        if (isHaveVideo) {
            playIcon.visibility = View.VISIBLE
            // When isPreview is false, videoList is not read, so only the two image entries below
            // are required.
            if (!isPreview){
                recommendItemImage1.setImageResource(R.mipmap.video_p_s_t_1)
            }else{
                val path = videoList[0]
                // Relative paths are resolved against the file server
                GlideLoadUtils.loadImage(
                    if (path.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path else path,
                    recommendItemImage1
                )
            }
            // Image indexes shift by one in the video branch because slot 1 holds the video, so
            // imageList needs two entries of four or more characters here.
            val path2 = imageList[0]
            GlideLoadUtils.loadImage(
                if (path2.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path2 else path2,
                recommendItemImage2
            )
            val path3 = imageList[1]
            GlideLoadUtils.loadImage(
                if (path3.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path3 else path3,
                recommendItemImage3
            )
        } else {
            playIcon.visibility = View.GONE
            val path1 = imageList[0]
            GlideLoadUtils.loadImage(
                if (path1.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path1 else path1,
                recommendItemImage1
            )
            val path2 = imageList[1]
            GlideLoadUtils.loadImage(
                if (path2.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path2 else path2,
                recommendItemImage2
            )
            // Each of the three entries must be a String of four or more characters, or the index
            // or substring(0, 4) throws. For example, "a/b.jpg" becomes getFileUrl() +
            // "/a/b.jpg".
            val path3 = imageList[2]
            GlideLoadUtils.loadImage(
                if (path3.substring(0, 4) != "http") HttpMethodManger.getFileUrl() + "/" + path3 else path3,
                recommendItemImage3
            )
        }
    }

    companion object {
        /**
         * Layout whose views must carry the four ids looked up above: the fields are non-null, so
         * a missing id makes construction fail.
         */
        val viewId = R.layout.item_questions_details_more_item2
    }

}

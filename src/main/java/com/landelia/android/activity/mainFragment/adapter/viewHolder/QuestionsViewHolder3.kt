/*
 * Binds a community question to a row of three image slots. When the question has a video, the
 * play icon is shown. The first slot then gets an image loaded from the first video entry or, when
 * not in preview mode, a fixed placeholder. The other two slots take the first two images. Without
 * a video, the icon is hidden and all three slots take the first three images. Every path that
 * does not start with "http" gets the file server URL and a slash put in front of it before it
 * goes to the image loader.
 */
package com.landelia.android.activity.mainFragment.adapter.viewHolder

import android.view.View
import android.widget.ImageView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

class QuestionsViewHolder3(itemView: View) : QuestionsBaseViewHolder(itemView){
    var recommendItemImage1: QMUIRadiusImageView
    var recommendItemImage2: QMUIRadiusImageView
    var recommendItemImage3: QMUIRadiusImageView
    var playIcon : ImageView

    companion object{
        val viewId = R.layout.item_home_recommend_item3
    }

    /**
     * The views are looked up once, when the holder is built, so each setData call only assigns
     * content to them.
     */
    init {
        playIcon = itemView.findViewById(R.id.playIcon)
        recommendItemImage1 = itemView.findViewById(R.id.recommendItemImage1)
        recommendItemImage2 = itemView.findViewById(R.id.recommendItemImage2)
        recommendItemImage3 = itemView.findViewById(R.id.recommendItemImage3)
    }

    override fun setData(model: Community.QuestionInfo) {
        // The base binding runs first. The branches below read isHaveVideo, isPreview, videoList
        // and imageList, which are inherited and not declared here.
        super.setData(model)
        if (isHaveVideo){
            playIcon.visibility = View.VISIBLE

            if (isPreview){
                // Paths not starting with "http" are relative to the file server
                var showUrl = videoList[0]
                if (showUrl.substring(0, 4) != "http") {
                    showUrl = HttpMethodManger.fileUrl + "/" + showUrl
                }
                GlideLoadUtils.loadImage(showUrl,recommendItemImage1)
            }else{
                recommendItemImage1.setImageResource(R.mipmap.video_p_s_t_1)
            }

            // The video slot takes the first position, so only two pictures are needed here, and
            // imageList must hold at least two entries.
            var showUrl = imageList[0]
            if (showUrl.substring(0, 4) != "http") {
                showUrl = HttpMethodManger.fileUrl + "/" + showUrl
            }
            GlideLoadUtils.loadImage(showUrl,recommendItemImage2)

            showUrl = imageList[1]
            if (showUrl.substring(0, 4) != "http") {
                showUrl = HttpMethodManger.fileUrl + "/" + showUrl
            }
            GlideLoadUtils.loadImage(showUrl,recommendItemImage3)
        }else{
            // GONE hides the icon and also removes its space from the layout.
            playIcon.visibility = View.GONE

            // Without a video, all three slots show pictures, so imageList must hold at least
            // three entries.
            var showUrl = imageList[0]
            if (showUrl.substring(0, 4) != "http") {
                showUrl = HttpMethodManger.fileUrl + "/" + showUrl
            }
            GlideLoadUtils.loadImage(showUrl,recommendItemImage1)

            showUrl = imageList[1]
            if (showUrl.substring(0, 4) != "http") {
                showUrl = HttpMethodManger.fileUrl + "/" + showUrl
            }
            GlideLoadUtils.loadImage(showUrl,recommendItemImage2)

            showUrl = imageList[2]
            if (showUrl.substring(0, 4) != "http") {
                showUrl = HttpMethodManger.fileUrl + "/" + showUrl
            }
            GlideLoadUtils.loadImage(showUrl,recommendItemImage3)
        }
    }
}

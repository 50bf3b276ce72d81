/*
 * Binds one video search result to a list row. The init block looks up the row's child views once.
 * setData fills those views from a SearchListVideo and sets a click that opens the video details
 * screen. isShowLine shows or hides the bottom divider.
 */
package com.landelia.android.activity.search.adapter.viewHolder

import android.view.View
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.videoDetails.VideoDetailsActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Appsearch

class SearchVideoViewHolder(itemView: View) : SearchBaseViewHolder(itemView) {
    internal val img: QMUIRadiusImageView
    internal val userPhoto: QMUIRadiusImageView
    internal val userName: TextView
    internal val timeText: TextView
    internal val titleText: TextView
    internal val typeName: TextView
    val bottomViewLine: View
    fun isShowLine(isShow: Boolean) {
        // INVISIBLE, rather than GONE, keeps the divider's space, so the row height stays the same
        // whether the line shows or not.
        bottomViewLine.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    fun setData(model: Appsearch.SearchListVideo) {
        titleText.text = model.videoName
        timeText.text = CommonUtils.getTimeOfMS(model.seconds)
        // Image paths from the model are joined to the file server base with a slash before
        // loading.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.icon, userPhoto)
        userName.text = model.userName
        // Category names longer than six characters are cut to their first six plus "...". For
        // example, an eight-character name shows as six characters and the ellipsis, while a name
        // of six or fewer shows unchanged.
        if (model.kindName.length > 6) {
            val kindName = model.kindName
            val substring = kindName.substring(0, 6)
            typeName.text = substring + "..."
        } else {
            typeName.text = model.kindName
        }
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.coverUrl, img)
        // The listener is set again on every bind, so a recycled row opens the video of its latest
        // model.
        itemView.setOnClickListener {
            VideoDetailsActivity.Start(
                itemView.context, model.videoId.toString()
            )
        }
    }

    companion object {
        /**
         * This is the row layout; every id looked up in init must exist in it.
         */
        val viewId = R.layout.item_search_video
    }

    init {
        img = itemView.findViewById(R.id.img)
        titleText = itemView.findViewById(R.id.tv_title)
        timeText = itemView.findViewById(R.id.tv_time)
        userPhoto = itemView.findViewById(R.id.userPhoto)
        userName = itemView.findViewById(R.id.userName)
        typeName = itemView.findViewById(R.id.typeName)
        bottomViewLine = itemView.findViewById(R.id.bottomViewLine)
    }
}

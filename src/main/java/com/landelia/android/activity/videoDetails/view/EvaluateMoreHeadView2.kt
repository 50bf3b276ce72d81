/*
 * Inflates the same comment header layout as EvaluateMoreHeadView and binds a
 * Community.VideoCommentInfo into it. setData fills in the commentator's avatar, name and comment
 * text. It also makes the avatar open that commentator's profile page.
 */
package com.landelia.android.activity.videoDetails.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

class EvaluateMoreHeadView2(val context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A null root means the layout's own layout_ attributes are applied only after a caller
     * attaches `view` to a parent.
     */
    val view = layoutInflater.inflate(R.layout.layout_evaluate_more_head_view, null)!!
    val userPhoto: QMUIRadiusImageView = view.findViewById(R.id.userPhoto)
    val nameText: TextView = view.findViewById(R.id.nameText)
    val contentText: TextView = view.findViewById(R.id.contentText)

    fun init() {
        initView()
        initData()
        initClick()
    }

    private fun initView() {

    }

    private fun initData() {

    }

    private fun initClick() {

    }

    fun setData(model: Community.VideoCommentInfo) {
        // The image path is fileUrl + "/" + commentatorAvatar; for example, "files" and "b.jpg"
        // load "files/b.jpg".
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.commentatorAvatar, userPhoto)
        // Each setData call installs a new listener, so a tap always opens the profile of the most
        // recently bound commentatorId.
        userPhoto.setOnClickListener { MyCenterHomeActivity.Start(context, model.commentatorId) }
        nameText.text = model.commentatorName
        contentText.text = model.content
    }
}

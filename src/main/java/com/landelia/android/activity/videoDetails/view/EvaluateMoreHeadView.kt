/*
 * Inflates a comment header layout and fills it with one reply's avatar, name and text. Callers
 * add `view` to their own layout and call setData with a Comment.ReplyInfo. Tapping the avatar
 * opens that replier's profile page.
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

import wellalia.Comment

class EvaluateMoreHeadView(val context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The layout is inflated with a null root, so its root's layout_ attributes take effect only
     * once a caller adds `view` to a parent.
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

    private fun initView() {}
    private fun initData() {}

    private fun initClick() {

    }

    fun setData(model: Comment.ReplyInfo) {
        // The avatar address is fileUrl, a slash and headImg joined as text; for example, "files"
        // and "a.png" give "files/a.png".
        GlideLoadUtils.loadImage(
            HttpMethodManger.fileUrl + "/" + model.headImg,
            userPhoto
        )
        // The listener captures this model, so each setData call replaces the click target with
        // the new accountId.
        userPhoto.setOnClickListener { MyCenterHomeActivity.Start(context, model.accountId) }
        nameText.text = model.name
        contentText.text = model.content
    }
}

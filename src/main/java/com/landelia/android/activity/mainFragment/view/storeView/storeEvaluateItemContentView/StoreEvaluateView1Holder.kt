/*
 * Shows a single media thumbnail for a store review, either one image or one video. getContentView
 * inflates the style-1 layout and keeps it in view. initView looks up img1 and playIcon inside
 * that view, so it finds nothing unless getContentView has run first. setData hands the model to
 * the parent class, then loads the chosen entry from the file URL plus "/" plus the entry name,
 * and sends taps on the thumbnail to resourceItemClick with that entry.
 */
package com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView

import android.view.View
import android.widget.ImageView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 店铺评价相关样式
 * 0不带  图片和视频
 * 1带 1张图片或1个视频
 * 2.1 带 大于等于2个图片
 * 2.2 1个视频和1个图片
 */
class StoreEvaluateView1Holder(itemView: View) : StoreEvaluateViewBaseHolder(itemView) {
    var img1: QMUIRadiusImageView? = null
    var playIcon: ImageView?=null
    var view: View? = null

    override fun initView() {
        img1 = view?.findViewById<View>(R.id.img1) as QMUIRadiusImageView?
        playIcon = view?.findViewById<View>(R.id.playIcon) as ImageView?
    }

    override fun setData(model: StoreEvaluateItemModel) {
        super.setData(model)
        // Video wins: when isHaveVideo is set, images are ignored even if present. If the chosen
        // list is empty, nothing is loaded, no listener is set, and playIcon keeps its previous
        // visibility.
        if (model.isHaveVideo) {
            if (model.videoList.size > 0) {
                playIcon?.visibility=View.VISIBLE
                // Example: with file URL base B and first video "a.mp4", img1 loads "B/a.mp4" as
                // the thumbnail and the play icon marks it as a video.
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.videoList.get(0),img1)
                img1?.setOnClickListener {
                    resourceItemClick(model.videoList.get(0), model)
                }
            }
        } else {
            if (model.imageList.size > 0) {
                playIcon?.visibility=View.GONE
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.imageList.get(0),img1)
                img1?.setOnClickListener {
                    resourceItemClick(model.imageList.get(0), model)
                }
            }
        }
    }

    override fun getContentView(): View? {
        view =  layoutInflater.inflate(R.layout.item_store_evaluate_item_style1, null);
        return view
    }
}

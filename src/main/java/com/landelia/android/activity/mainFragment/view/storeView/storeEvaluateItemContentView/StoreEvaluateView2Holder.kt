/*
 * Shows two media thumbnails for a store review in the style-2 layout: either one video plus one
 * image, or the first two images. getContentView inflates and stores view. initView finds img1,
 * img2 and playIcon inside it, so it must follow getContentView. setData hands the model to the
 * parent class and then branches on isHaveVideo. Each filled thumbnail gets its own tap listener
 * that passes exactly the entry it shows to resourceItemClick.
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
class StoreEvaluateView2Holder(itemView: View) : StoreEvaluateViewBaseHolder(itemView) {
    var view: View? = null
    var img1: QMUIRadiusImageView? = null
    var img2: QMUIRadiusImageView? = null
    var playIcon: ImageView?=null

    override fun initView() {
        img1 = view?.findViewById<View>(R.id.img1) as QMUIRadiusImageView?
        img2 = view?.findViewById<View>(R.id.img2) as QMUIRadiusImageView?
        playIcon = view?.findViewById<View>(R.id.playIcon) as ImageView?
    }

    override fun getContentView(): View? {
        view=  layoutInflater.inflate(R.layout.item_store_evaluate_item_style2, null);
        return view
    }

    override  fun setData(model: StoreEvaluateItemModel) {
        super.setData(model)
        // In the video branch, img1 always holds the first video and shows the play icon. img2 is
        // filled only when there is at least one image.
        if (model.isHaveVideo) {
            if (model.videoList.size > 0) {
                playIcon?.visibility=View.VISIBLE
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.videoList.get(0),img1)
                img1?.setOnClickListener {
                    resourceItemClick(model.videoList.get(0), model)
                }
                // Only the first image is used here. With no images, img2 gets neither a new
                // picture nor a listener.
                if (model.imageList.size > 0) {
                    GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.imageList.get(0),img2)
                    img2?.setOnClickListener {
                        resourceItemClick(model.imageList.get(0), model)
                    }
                }
            }
        } else {
            // The image-only branch needs at least two entries. With zero or one image, nothing is
            // loaded and playIcon keeps its previous visibility. Example: with three images, img1
            // gets index 0, img2 gets index 1, and the third is not shown.
            if (model.imageList.size > 1) {
                playIcon?.visibility=View.GONE
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.imageList.get(0),img1)
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.imageList.get(1),img2)
                img1?.setOnClickListener {
                    resourceItemClick(model.imageList.get(0), model)
                }
                img2?.setOnClickListener {
                    resourceItemClick(model.imageList.get(1), model)
                }
            }
        }
    }
}

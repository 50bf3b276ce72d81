/*
 * Binds an evaluation entry that mixes one video with images. The first slot shows videoList[0],
 * the next two show imageList[0] and imageList[1], and an overlay count appears when there are
 * more images. getContentView stores the inflated layout in view, which initView then searches, so
 * the two must run in that order. setData loads the three slots, adjusts the overlay, and calls
 * initClick, which repeats the same slot-to-entry mapping for clicks. A bind needs at least one
 * video and two images.
 */
package com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 商店评价内容
 */
class StoreEvaluateView4Holder(itemView: View) : StoreEvaluateViewBaseHolder(itemView) {

    var view: View? = null

    override fun getContentView(): View {
        view = layoutInflater.inflate(R.layout.item_store_evaluate_item_style4, null)

        return view!!
    }

    var img1: QMUIRadiusImageView? = null
    var img2: QMUIRadiusImageView? = null
    var img3: QMUIRadiusImageView? = null
    var moreImage: QMUIRadiusImageView? = null
    var moreCountText: TextView? = null
    var playIcon: ImageView? = null

    override fun initView() {
        img1 = view?.findViewById(R.id.img1)
        img2 = view?.findViewById(R.id.img2)
        img3 = view?.findViewById(R.id.img3)
        playIcon = view?.findViewById(R.id.playIcon)
        moreImage = view?.findViewById(R.id.moreImage)
        moreCountText = view?.findViewById(R.id.moreCountText)

    }

    override fun setData(model: StoreEvaluateItemModel) {
        super.setData(model)

        // The video entry goes through the same image loader and URL form as the images, joining
        // the file base URL and the entry with a slash.
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.videoList[0], img1
        )

        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[0], img2
        )

        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[1], img3
        )

        // Visibility is set in both directions because a recycled holder keeps the state of its
        // last bind. With exactly two images the overlay is hidden.
        if (model.imageList.size == 2) {
            moreImage?.visibility = View.GONE
            moreCountText?.visibility = View.GONE
        }

        if (model.imageList.size > 2) {
            moreImage?.visibility = View.VISIBLE
            moreCountText?.visibility = View.VISIBLE
            // The count adds one to the image total, so four images show 共5张.
            moreCountText?.text = "共${model.imageList.size + 1}张"
        }

        initClick(model)
    }

    /**
     * Each click passes the same entry its slot displays. Listeners are replaced
     * on every bind.
     */
    private fun initClick(model: StoreEvaluateItemModel) {

        img1?.setOnClickListener {
            resourceItemClick(model.videoList[0], model)
        }

        img2?.setOnClickListener {
            resourceItemClick(model.imageList[0], model)
        }

        img3?.setOnClickListener {
            resourceItemClick(model.imageList[1], model)
        }
    }
}

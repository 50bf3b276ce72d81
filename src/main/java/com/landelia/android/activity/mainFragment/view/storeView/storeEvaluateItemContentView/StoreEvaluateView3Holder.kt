/*
 * Binds a store evaluation entry that shows exactly three images. getContentView inflates its own
 * layout, and initView then finds three image views in it. On each bind, setData loads the first
 * three imageList entries into those views and routes their clicks to resourceItemClick. initView
 * reads the view field that getContentView sets, so inflation must come first, and imageList must
 * hold at least three items.
 */
package com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView

import android.view.View

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 商店评价内容
 */
class StoreEvaluateView3Holder(itemView: View) : StoreEvaluateViewBaseHolder(itemView) {

    var view: View? = null

    override fun getContentView(): View {
        // No parent is passed, so the XML layout params of the layout root are not applied. The
        // result is kept in view for initView to search.
        view = layoutInflater.inflate(R.layout.item_store_evaluate_item_style3, null)

        return view!!
    }

    var img1: QMUIRadiusImageView? = null
    var img2: QMUIRadiusImageView? = null
    var img3: QMUIRadiusImageView? = null

    override fun initView() {
        img1 = view?.findViewById(R.id.img1)
        img2 = view?.findViewById(R.id.img2)
        img3 = view?.findViewById(R.id.img3)
    }

    override fun setData(model: StoreEvaluateItemModel) {
        super.setData(model)

        // Each URL joins the file base URL and the raw entry with a slash, so entry x.jpg becomes
        // base/x.jpg.
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[0], img1
        )

        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[1], img2
        )

        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[2], img3
        )


        // Clicks pass the raw list entry, not the built URL. Listeners are replaced on every bind,
        // so a recycled holder reports its current model.
        img1?.setOnClickListener {
            resourceItemClick(model.imageList[0], model)
        }

        img2?.setOnClickListener {
            resourceItemClick(model.imageList[1], model)
        }

        img3?.setOnClickListener {
            resourceItemClick(model.imageList[2], model)
        }

    }
}

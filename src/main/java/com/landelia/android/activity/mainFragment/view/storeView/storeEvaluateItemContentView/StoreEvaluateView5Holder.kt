/*
 * Binds an evaluation entry that shows four images in fixed slots. getContentView inflates the
 * layout into view, and initView then finds the four image views in it, so inflation must happen
 * first. setData loads imageList entries 0 to 3 into slots one to four. It then calls initClick,
 * so each slot reports its own entry to resourceItemClick, which means imageList needs at least
 * four items.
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
class StoreEvaluateView5Holder(itemView: View) : StoreEvaluateViewBaseHolder(itemView) {

    var view: View? = null

    override fun getContentView(): View {
        // No parent is passed, so the XML layout params of the root are dropped. The view is saved
        // for initView to search.
        view = layoutInflater.inflate(R.layout.item_store_evaluate_item_style5, null)

        return view!!
    }

    var img1: QMUIRadiusImageView? = null
    var img2: QMUIRadiusImageView? = null
    var img3: QMUIRadiusImageView? = null
    var img4: QMUIRadiusImageView? = null

    override fun initView() {
        img1 = view?.findViewById(R.id.img1)
        img2 = view?.findViewById(R.id.img2)
        img3 = view?.findViewById(R.id.img3)
        img4 = view?.findViewById(R.id.img4)
    }

    override fun setData(model: StoreEvaluateItemModel) {
        super.setData(model)

        // Each URL joins the file base URL and the raw entry with a slash. The click handlers
        // below pass the raw entry instead.
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[0], img1
        )

        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[1], img2
        )

        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[2], img3
        )

        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.imageList[3], img4
        )

        initClick(model)
    }

    /**
     * Listeners are replaced on each bind. Each click passes its slot's entry.
     */
    private fun initClick(model: StoreEvaluateItemModel) {

        img1?.setOnClickListener {
            resourceItemClick(model.imageList[0], model)

        }

        img2?.setOnClickListener {
            resourceItemClick(model.imageList[1], model)

        }

        img3?.setOnClickListener {
            resourceItemClick(model.imageList[2], model)

        }

        img4?.setOnClickListener {
            resourceItemClick(model.imageList[3], model)

        }
    }
}

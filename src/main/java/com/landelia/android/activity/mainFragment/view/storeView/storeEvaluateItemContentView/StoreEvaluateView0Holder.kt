package com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView

import android.view.View

/**
 * 店铺评价相关样式
 * 0不带 图片和视频
 * 1带 1张图片或1个视频
 * 2.1 带 大于等于2个图片
 * 2.2 1个视频和1个图片
 */
class StoreEvaluateView0Holder(itemView: View) : StoreEvaluateViewBaseHolder(itemView) {

    override fun initView() {

    }

    /**
     * Style 0 has no image or video, so no content view is inflated and null is returned.
     */
    override fun getContentView(): View? {
        return null
    }
}

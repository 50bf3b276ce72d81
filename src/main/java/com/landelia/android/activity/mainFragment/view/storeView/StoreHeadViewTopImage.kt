/*
 * Builds a home-page header with a left and a right image. initView finds the two image views in
 * the inflated layout. initData loads one image into each view and sets each view's click handler,
 * which passes the matching entry to the callback. All of this happens only when the list has
 * exactly two entries. With any other size, the images and their handlers stay as they were.
 * initView must be called first, or the image fields are null and nothing is loaded.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/** 首页左右图 */
class StoreHeadViewTopImage(val context: Context) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.view_store_view1, null)

    var img1: QMUIRadiusImageView? = null
    var img2: QMUIRadiusImageView? = null

    // 回调
    @JvmField var storeHeadViewTopImageCallback: StoreHeadViewTopImageCallback? = null
    fun setStoreHeadViewTopImageCallback(storeHeadViewTopImageCallback: StoreHeadViewTopImageCallback?) { this.storeHeadViewTopImageCallback = storeHeadViewTopImageCallback }

    fun initView() {
        img1 = view.findViewById(R.id.img1s)
        img2 = view.findViewById(R.id.img2s)
    }

    fun initData(list: List<APPConfigurationModel.Data>) {
        // Each image URL is the file base URL, then "/", then the entry's imgUrl.
        if (list.size == 2) {
            GlideLoadUtils.loadImage(
                    HttpMethodManger.getFileUrl() + "/" + list[0].imgUrl,
                    img1)
            GlideLoadUtils.loadImage(
                    HttpMethodManger.getFileUrl() + "/" + list[1].imgUrl,
                    img2)

            // 点击事件
            img1?.setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View?) {
                    storeHeadViewTopImageCallback?.onImageClickCallback(list[0])
                }
            })

            img2?.setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View?) {
                    storeHeadViewTopImageCallback?.onImageClickCallback(list[1])
                }
            })
        }
    }


    /**
     * The host implements this to be told which of the two entries was tapped.
     */
    interface StoreHeadViewTopImageCallback {
        fun onImageClickCallback(data: APPConfigurationModel.Data)
    }

}

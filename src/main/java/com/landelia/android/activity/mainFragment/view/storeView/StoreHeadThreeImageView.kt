/*
 * Fills a block of three images from a list of configured entries and reports which entry was
 * tapped. The constructor inflates the layout. initView must then find the three image views.
 * initData loads each entry's image and binds a tap listener that sends that same entry to the
 * callback.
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

class StoreHeadThreeImageView(val context: Context) {

    interface StoreHeadThreeImageViewCallback {
        fun onImageViewClickCallback(data: APPConfigurationModel.Data)
    }

    val view: View
    val layoutInflater: LayoutInflater
    @JvmField var storeHeadThreeImageViewCallback: StoreHeadThreeImageViewCallback? = null
    fun setStoreHeadThreeImageViewCallback(storeHeadThreeImageViewCallback: StoreHeadThreeImageViewCallback?) { this.storeHeadThreeImageViewCallback = storeHeadThreeImageViewCallback }

    //图
    var img1: QMUIRadiusImageView? = null
    var img2: QMUIRadiusImageView? = null
    var img3: QMUIRadiusImageView? = null

    init {
        layoutInflater = LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.view_store_view4, null)
    }

    fun initView() {
        // Entries map by position: list[0] goes to leftImage, list[1] to rightImage1 and list[2]
        // to rightImage2.
        img1 = view.findViewById(R.id.leftImage)
        img2 = view.findViewById(R.id.rightImage1)
        img3 = view.findViewById(R.id.rightImage2)
    }

    fun initData(list: List<APPConfigurationModel.Data>) {
        // Any list size other than exactly 3 changes nothing, so images and listeners from an
        // earlier call stay in place. Unlike the single-image views, this method does not check
        // imgType.
        if(list.size == 3){
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + list[0].imgUrl, img1)
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + list[1].imgUrl, img2)
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + list[2].imgUrl, img3)

            // Each listener captures list, so a tap reports the entry from the call that set that
            // listener.
            img1?.setOnClickListener(object: NoMultipleClickListener(){
                override fun onNoMultipleClick(v: View) {
                    storeHeadThreeImageViewCallback?.onImageViewClickCallback(list[0])
                }
            })

            img2?.setOnClickListener(object: NoMultipleClickListener(){
                override fun onNoMultipleClick(v: View) {
                    storeHeadThreeImageViewCallback?.onImageViewClickCallback(list[1])
                }
            })

            img3?.setOnClickListener(object: NoMultipleClickListener(){
                override fun onNoMultipleClick(v: View) {
                    storeHeadThreeImageViewCallback?.onImageViewClickCallback(list[2])
                }
            })

        }
    }
}

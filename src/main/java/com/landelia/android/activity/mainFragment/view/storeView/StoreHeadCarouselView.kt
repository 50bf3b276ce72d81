/*
 * Wraps a carousel layout inflated outside any view hierarchy. Construction finds the
 * UltraViewPager, and initData binds a list through CarouselViewManager. Page clicks go on to the
 * registered StoreHeadCarouselViewCallback.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.view.CarouselViewManager
import com.tmall.ultraviewpager.UltraViewPager

class StoreHeadCarouselView(val context: Context) {
    var ultraViewPager: UltraViewPager
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.view_store_view3,null)
    val carouselViewManager = CarouselViewManager()
    @JvmField var storeHeadCarouselViewCallback: StoreHeadCarouselViewCallback? = null
    fun setStoreHeadCarouselViewCallback(storeHeadCarouselViewCallback: StoreHeadCarouselViewCallback?) { this.storeHeadCarouselViewCallback = storeHeadCarouselViewCallback }

    /**
     * Property initializers and init blocks run in declaration order, so view is already inflated
     * when this lookup runs.
     */
    init {
        ultraViewPager = view.findViewById(R.id.ultra_viewpager)
    }

    fun initView(){
        view.tag = "Head"
    }

    /**
     * The click listener is registered before the data is bound. Only the model reaches the
     * callback, not the index. A click does nothing if no callback is set.
     */
    fun initData(list: List<APPConfigurationModel.Data>){
        // 为轮播图绑定数据
        carouselViewManager.setCarouselViewManager1Callback(object : CarouselViewManager.CarouselViewManager1Callback {
            override fun onItemClick(index: Int, model: APPConfigurationModel.Data) {
                storeHeadCarouselViewCallback?.onImageClickCallback(model)
            }
        })
        carouselViewManager.setCarouselTopData(context, ultraViewPager, list, true)
    }

    interface StoreHeadCarouselViewCallback{
        fun onImageClickCallback(data: APPConfigurationModel.Data)
    }
}

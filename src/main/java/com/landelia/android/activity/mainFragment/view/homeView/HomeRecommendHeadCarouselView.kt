/*
 * Wraps an inflated carousel layout. Its UltraViewPager is looked up in init, so ultraViewPager is
 * non-null from construction. initData passes the entries, the context and that pager to a new
 * CarouselViewManager on each call.
 */
package com.landelia.android.activity.mainFragment.view.homeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.view.CarouselViewManager
import com.tmall.ultraviewpager.UltraViewPager

class HomeRecommendHeadCarouselView(val context: Context) {

    interface HomeRecommendHeadCarouselViewCallback{
        fun onImageClickCallback(data: APPConfigurationModel.Data)
    }

    val layoutInflater: LayoutInflater
    val view:View
    /**
     * This is assigned once in init, so it needs no null checks here.
     */
    var ultraViewPager: UltraViewPager

    init {
        layoutInflater=LayoutInflater.from(context)
        view= layoutInflater.inflate(R.layout.view_home_recommend_carouse,null)
        ultraViewPager= view.findViewById(R.id.ultra_viewpager)
    }

    fun initView(){

    }

    fun initData(list:MutableList<APPConfigurationModel.Data>){
        // Each call creates its own manager and does not keep it after setCarouselTopData returns.
        val carouselViewManager = CarouselViewManager()
        carouselViewManager.setCarouselTopData(context, ultraViewPager, list,true)
    }
}

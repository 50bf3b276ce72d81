/*
 * Fills a LinearLayout with one tile per APPConfigurationModel.Data entry and turns each tile tap
 * into a callback that carries that entry. The constructor inflates the layout, initView finds the
 * container, and then initData can be called as often as needed. Each call rebuilds every tile.
 */
package com.landelia.android.activity.mainFragment.view.homeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.util.ArrayList

class HomeRecommendClassifyHeadView(val context: Context) {
    
    interface HomeRecommendClassifyHeadViewCallback{
        fun onClickCallback(model: APPConfigurationModel.Data)
    }

    @JvmField var homeRecommendClassifyHeadViewCallback: HomeRecommendClassifyHeadViewCallback?=null
    fun setHomeRecommendClassifyHeadViewCallback(homeRecommendClassifyHeadViewCallback: HomeRecommendClassifyHeadViewCallback?) { this.homeRecommendClassifyHeadViewCallback = homeRecommendClassifyHeadViewCallback }

    val layoutInflater: LayoutInflater
    val view: View
    var recommendHeadLinearView: LinearLayout?=null

    init{
        layoutInflater= LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.view_home_recommend_head_view, null)
    }

    fun initView(){
        recommendHeadLinearView=view.findViewById(R.id.recommendHeadLinearView)
    }

    fun initData(list:ArrayList<APPConfigurationModel.Data>){
        // Clearing first makes each initData call replace the old tiles instead of adding to them.
        recommendHeadLinearView?.removeAllViews()
        // Integer division gives each tile a fixed width, for example 1080 / 5 = 216 px. Seven
        // entries would then need 1512 px in total.
        val itemWidth=QMUIDisplayHelper.getScreenWidth(context)/5
        val size=list.size
        // An empty list leaves the container empty, because it was already cleared.
        if(size>0){
            for(index in 0 until size){
                val view=HomeRecommendClassifyHeadItemView(context)
                val params= LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                view.view.layoutParams=params
                // The order matters: layout params are set first, then initView finds the tile's
                // views, and only then can initData fill them.
                view.initView()
                view.initData(list[index])
                view.homeRecommendHeadItemViewCallback=object: HomeRecommendClassifyHeadItemView.HomeRecommendHeadItemViewCallback{
                    override fun onItemClickCallback() {
                        // The lambda reads list[index] when the tile is tapped, not when it is
                        // built, so changing the list in between changes what is reported.
                        homeRecommendClassifyHeadViewCallback?.onClickCallback(list[index])
                    }

                }
                recommendHeadLinearView?.addView(view.view)
            }
        }
    }

    fun initClick(){

    }

}

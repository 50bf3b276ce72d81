/*
 * Shows one image and its label for an APPConfigurationModel.Data entry, and reports a tap on the
 * whole tile. Call initView before initData, because initData writes into the views that initView
 * looks up.
 */
package com.landelia.android.activity.mainFragment.view.homeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener

class HomeRecommendClassifyHeadItemView(val context: Context) {
    
    interface HomeRecommendHeadItemViewCallback{
        fun onItemClickCallback()
    }

    /**
     * The callback takes no arguments, so the owner must know which entry this tile shows.
     */
    var homeRecommendHeadItemViewCallback: HomeRecommendHeadItemViewCallback?=null

    val layoutInflater: LayoutInflater
    val view: View
    var img1: ImageView?=null
    var text1: TextView?=null

    init{
        layoutInflater= LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.view_home_recommend_head_item_view, null)
    }

    fun initView(){
        img1=view.findViewById(R.id.img1)
        text1=view.findViewById(R.id.text1)
        // The listener sits on the root view, so a tap anywhere on the tile counts.
        view.setOnClickListener(object: NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                homeRecommendHeadItemViewCallback?.onItemClickCallback()
            }

        })
    }

    fun initData(model: APPConfigurationModel.Data){
        // The image address is HttpMethodManger.fileUrl plus one "/" plus model.imgUrl, with no
        // check on either part.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" +model.imgUrl,img1)
        text1?.text=model.name
    }

}

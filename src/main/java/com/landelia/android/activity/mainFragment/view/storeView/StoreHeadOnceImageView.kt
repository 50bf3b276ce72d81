/*
 * Inflates a block with one store image, loads one configured image into it and reports taps back
 * to the owner. The constructor inflates the layout. initView must then look up the image view,
 * and only after that can initData load the picture and attach the tap listener. If initData runs
 * earlier, img1 is still null and the safe calls skip both steps.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener

class StoreHeadOnceImageView(val context: Context) {

    interface StoreHeadOnceImageViewCallback {
        fun onImageViewClickCallback(data: APPConfigurationModel.Data)
    }

    val view: View
    val layoutInflater: LayoutInflater
    @JvmField var storeHeadOnceImageViewCallback: StoreHeadOnceImageViewCallback? = null
    fun setStoreHeadOnceImageViewCallback(storeHeadOnceImageViewCallback: StoreHeadOnceImageViewCallback?) { this.storeHeadOnceImageViewCallback = storeHeadOnceImageViewCallback }

    //图
    var img1: ImageView? = null

    init {
        layoutInflater = LayoutInflater.from(context)
        // No parent is passed to the inflater, so the caller must add view to a container itself.
        view = layoutInflater.inflate(R.layout.view_store_view6, null)
    }

    fun initView() {
        img1 = view.findViewById(R.id.leftImage)
    }

    /**
     * An imgType other than 1 or 2 loads no image, but the tap listener is still attached.
     */
    fun initData(model: APPConfigurationModel.Data) {
        if(model.imgType == 1){
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.imgUrl, img1)
        }
        if(model.imgType == 2){
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.imgUrl, img1)
        }

        img1?.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                storeHeadOnceImageViewCallback?.onImageViewClickCallback(model)
            }
        })
    }
}

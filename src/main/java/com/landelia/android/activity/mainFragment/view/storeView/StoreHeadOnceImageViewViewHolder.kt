/*
 * Binds one configured store image inside a RecyclerView row. The adapter builds the holder around
 * an inflated row, which looks up leftImage once. The adapter then calls initData on each bind to
 * load the image from the file server and forward taps to the callback.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener

class StoreHeadOnceImageViewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

    interface StoreHeadOnceImageViewCallback {
        fun onImageViewClickCallback(data: APPConfigurationModel.Data)
    }

    /**
     * The owner sets this callback; while it is null, taps are ignored because the call is
     * skipped.
     */
    var storeHeadOnceImageViewCallback: StoreHeadOnceImageViewCallback? = null

    //图
    var img1: ImageView = itemView.findViewById(R.id.leftImage)

    /**
     * Each bind replaces the listener, so a click reports this model and not one from an earlier
     * position. If imgType is neither 1 nor 2, the reused view's image is cleared.
     */
    fun initData(model: APPConfigurationModel.Data) {
        // Types 1 and 2 build the same URL: fileUrl, then a slash, then imgUrl.
        if(model.imgType == 1){
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.imgUrl, img1)
        }
        if(model.imgType == 2){
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.imgUrl, img1)
        }
        if(model.imgType != 1 && model.imgType != 2){
            img1.setImageDrawable(null)
        }

        img1.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                storeHeadOnceImageViewCallback?.onImageViewClickCallback(model)
            }
        })
    }
}

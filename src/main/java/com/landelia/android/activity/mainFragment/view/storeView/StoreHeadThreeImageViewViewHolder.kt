/*
 * Binds one RecyclerView row that shows three images taken from the first three entries of a
 * configuration list. Each image is loaded from the file server URL plus the entry's imgUrl. A tap
 * on an image sends its entry to the optional callback, which the adapter sets.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class StoreHeadThreeImageViewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var img1: QMUIRadiusImageView
    lateinit var img2: QMUIRadiusImageView
    lateinit var img3: QMUIRadiusImageView
    /**
     * Optional listener: if it is null, taps on the images are ignored because every click handler
     * uses a safe call.
     */
    var storeHeadThreeImageViewCallback: StoreHeadThreeImageViewCallback? = null

    init {
        img1 = itemView.findViewById(R.id.leftImage)
        img2 = itemView.findViewById(R.id.rightImage1)
        img3 = itemView.findViewById(R.id.rightImage2)
    }

    interface StoreHeadThreeImageViewCallback {
        fun onImageViewClickCallback(data: APPConfigurationModel.Data)
    }

    /**
     * The list must hold at least three entries. With fewer, list[1] or list[2] throws before any
     * click listener is attached. Entries after index 2 are ignored.
     */
    fun initData(list: List<APPConfigurationModel.Data>) {
        // The URL is the file server base, then "/", then the relative imgUrl. For example, base
        // "B" and imgUrl "a.png" give "B/a.png".
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl+"/"+list[0].imgUrl, img1)
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl+"/"+list[1].imgUrl, img2)
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl+"/"+list[2].imgUrl, img3)
        // Rebinding replaces all three listeners, so each tap reports an entry from the most
        // recent list passed in.
        img1.setOnClickListener(object : NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                storeHeadThreeImageViewCallback?.onImageViewClickCallback(list[0])
            }
        })
        img2.setOnClickListener(object : NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                storeHeadThreeImageViewCallback?.onImageViewClickCallback(list[1])
            }
        })
        img3.setOnClickListener(object : NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                storeHeadThreeImageViewCallback?.onImageViewClickCallback(list[2])
            }
        })
    }
}

/*
 * Binds carousel data into an UltraViewPager held by a RecyclerView item. initData skips empty
 * lists. Otherwise it configures scrolling, the indicator and looping, then installs a new
 * BannerAdapter over the list.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.view.BannerAdapter
import com.tmall.ultraviewpager.UltraViewPager

class StoreHeadCarouselViewViewHolder(view:View) : RecyclerView.ViewHolder(view){
    /**
     * Nullable because findViewById may find no R.id.ultra_viewpager, in which case every call
     * below is skipped.
     */
    val ultraViewPager: UltraViewPager?
    val context: Context = view.context
    init {
        ultraViewPager = view.findViewById<UltraViewPager>(R.id.ultra_viewpager)
    }
    fun initData(list: List<APPConfigurationModel.Data>){
        // An empty list leaves the pager as it was, including any adapter from an earlier bind.
        if (list.isEmpty()) {
            return
        }
        setCarousel()
        val bannerAdapter = BannerAdapter(context, list)
        ultraViewPager?.adapter = bannerAdapter
    }

    /**
     * Runs on every non-empty initData, so the indicator is rebuilt on each bind. The radius is
     * 3dp converted to pixels and truncated, for example 6 px at density 2.0, while the bottom
     * margin of 10 is passed unconverted.
     */
    private fun setCarousel() {

        // 水平滚动
        ultraViewPager?.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        //initIndicator
        ultraViewPager?.initIndicator()
        // 指示器的方向
        ultraViewPager?.indicator
                ?.setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                // focus颜色
                ?.setFocusColor(ContextCompat.getColor(context, R.color.mainColor1))
                // 正常颜色
                ?.setNormalColor(Color.WHITE)
                // 指示器的大小
                ?.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.resources.displayMetrics).toInt())
        // 设置指示器位置
        ultraViewPager?.indicator
                ?.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
                ?.setMargin(0, 0, 0, 10)
        // 构造指示器
        ultraViewPager?.indicator?.build()
        //set infinite loop
        ultraViewPager?.setInfiniteLoop(true)
        // Advances pages automatically every 4000 milliseconds.
        ultraViewPager?.setAutoScroll(4000)

    }

}

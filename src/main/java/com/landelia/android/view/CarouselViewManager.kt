/*
 * Turns either plain image URLs or ad task records into banner items and shows them in an
 * UltraViewPager. Both `setCarouselTopData` overloads for other input types map to `Data` and end
 * in the `List<Data>` version. That version hides the pager when the list is empty, and otherwise
 * installs a `BannerAdapter` and sets up the indicator and looping. Clicks go to the first
 * callback, or to `UriSchemeManager` when it is null. The second callback receives 1-based page
 * numbers.
 */
package com.landelia.android.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel.Data
import com.landelia.android.utils.UriSchemeManager
import com.tmall.ultraviewpager.UltraViewPager

import wellalia.City

class CarouselViewManager {
    /**
     * Read on each click rather than at setup, so it may be assigned or cleared after the data has
     * been set.
     */
    @JvmField
    var carouselViewManager1Callback: CarouselViewManager1Callback? = null
    fun setCarouselViewManager1Callback(carouselViewManager1Callback: CarouselViewManager1Callback?) { this.carouselViewManager1Callback = carouselViewManager1Callback }
    /**
     * Checked only while `setCarouselTopData` runs. If it is null at that moment, no page listener
     * is installed, so it must be set before the data.
     */
    @JvmField
    var carouselViewManager2Callback: CarouselViewManager2Callback? = null
    fun setCarouselViewManager2Callback(carouselViewManager2Callback: CarouselViewManager2Callback?) { this.carouselViewManager2Callback = carouselViewManager2Callback }


    /**
     * Each string becomes a `Data` with only `imgUrl` filled, so `link` keeps its default and
     * margins are always off.
     */
    fun setCarouselTopDataOfString(context: Context, ultraViewPager: UltraViewPager, list: List<String>) {
        val list1 = ArrayList<Data>()
        for (s in list) {
            val item = Data()
            item.imgUrl = s
            list1.add(item)
        }
        setCarouselTopData(context, ultraViewPager, list1, false)
    }

    /**
     * Copies `picUrl`, `jumpUrl` and `adId` from each task into the matching `Data` fields.
     */
    fun setCarouselTopData(
        context: Context,
        ultraViewPager: UltraViewPager,
        list: ArrayList<City.QueryAdTask>,
        isMargin: Boolean
    ) {
        val list1 = ArrayList<Data>()
        for (task in list) {
            val item = Data()
            item.imgUrl = task.picUrl
            item.link = task.jumpUrl
            item.adId = task.adId
            list1.add(item)
        }
        setCarouselTopData(context, ultraViewPager, list1, isMargin)
    }

    fun setCarouselTopData(
        context: Context,
        ultraViewPager: UltraViewPager,
        list: List<Data>,
        isMargin: Boolean
    ) {
        // An empty list hides the pager and returns before the adapter is replaced, so whatever
        // adapter was there before stays attached.
        if (list.isEmpty()) {
            ultraViewPager.visibility = View.GONE
            return
        } else
            ultraViewPager.visibility = View.VISIBLE
        val bannerAdapter = BannerAdapter(list)
        // Looping is enabled only for two or more items. A single image gets neither an infinite
        // loop nor auto-scroll.
        initCarouselView(ultraViewPager, list.size > 1)
        bannerAdapter.isMargin = isMargin
        ultraViewPager.adapter = bannerAdapter
        bannerAdapter.setViewClickCallback(object : BannerAdapter.ViewClickCallback {
            override fun onViewClickCallback(index: Int, model: Data) {
                // With no item callback, the item's link is handed to `UriSchemeManager` with the
                // caller's context.
                if (carouselViewManager1Callback == null)
                    UriSchemeManager.checkUrl(context, model.link)
                else
                    carouselViewManager1Callback?.onItemClick(index, model)
            }

        })
        if (carouselViewManager2Callback != null) {
            // Reports page 1 at once, so the listener knows the starting page before any swipe.
            carouselViewManager2Callback?.onPageSelected(1)
            ultraViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Reports the pager's `currentItem` plus one rather than `position`, keeping
                    // the same 1-based numbering as the initial call.
                    carouselViewManager2Callback?.onPageSelected(ultraViewPager.currentItem + 1)
                }

            })
        }
    }

    /**
     * Dot radius is 3dp converted to pixels, e.g. 6 px at density 2.0. The focused dot uses
     * `mainColor1` and the others white. `build()` must follow the setters for them to take
     * effect.
     */
    private fun initCarouselView(ultraViewPager: UltraViewPager, isLoop: Boolean) {
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        ultraViewPager.initIndicator()
        val resources = MyApplication.getContext().resources
        ultraViewPager.indicator
            .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
            .setFocusColor(ContextCompat.getColor(MyApplication.getContext(), R.color.mainColor1))
            .setNormalColor(Color.WHITE).setRadius(
                (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    3f,
                    resources.displayMetrics
                )).toInt()
            )
        ultraViewPager.indicator.setGravity(Gravity.BOTTOM or Gravity.CENTER)?.setMargin(0, 0, 0, 10)
        ultraViewPager.indicator.build()
        ultraViewPager.setInfiniteLoop(isLoop)
        if (isLoop)
            // Auto-scroll interval is 3000 ms, applied only when looping.
            ultraViewPager.setAutoScroll(3000)
    }

    /**
     * Lets a caller take over item clicks in place of the default link handling.
     */
    interface CarouselViewManager1Callback {
        fun onItemClick(index: Int, model: Data)
    }

    /**
     * Receives the 1-based index of the page being shown.
     */
    interface CarouselViewManager2Callback {
        fun onPageSelected(index: Int)
    }
}

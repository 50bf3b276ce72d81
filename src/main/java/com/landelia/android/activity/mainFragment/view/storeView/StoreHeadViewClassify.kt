/*
 * Builds a scrollable menu of categories. initView finds two item rows and a small scroll
 * indicator in the inflated layout. initData then fills the rows: each item is one fifth of the
 * screen wide, and items alternate between the rows, so they form columns of two. With more than
 * ten items the indicator is shown, and a scroll listener slides its bar in proportion to how far
 * the rows have scrolled. Taps on an item go to the callback with that item's data. initView must
 * run before initData; until then the row fields are null and their safe calls add nothing.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.ObservableScrollView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 首页分类菜单
 */
class StoreHeadViewClassify(val context: Context) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.view_store_view2, null)

    /**
     * Set by initData. It is true only when the list has more than ten items.
     */
    var isShowSlide = false
    var linear1: LinearLayout? = null
    var linear2: LinearLayout? = null

    var horizontalScrollView: ObservableScrollView? = null
    var slidingView: View? = null
    var slidingLinearView: LinearLayout? = null

    /**
     * Read once, when the object is built. initData divides it by five to get each item's width.
     */
    val width = QMUIDisplayHelper.getScreenWidth(context)

    // 回调
    @JvmField var storeHeadViewClassifyCallback: StoreHeadViewClassifyCallback? = null
    fun setStoreHeadViewClassifyCallback(storeHeadViewClassifyCallback: StoreHeadViewClassifyCallback?) { this.storeHeadViewClassifyCallback = storeHeadViewClassifyCallback }

    fun initView() {
        linear1 = view.findViewById(R.id.linear1)
        linear2 = view.findViewById(R.id.linear2)

        horizontalScrollView = view.findViewById(R.id.horizontalScrollView)
        slidingView = view.findViewById(R.id.slidingView)
        slidingLinearView = view.findViewById(R.id.slidingLinearView)
    }

    fun initData(list: List<APPConfigurationModel.Data>) {
        // Both rows are cleared first, so a second call with a new list replaces the items instead
        // of adding to them.
        linear1?.removeAllViews()
        linear2?.removeAllViews()

        // This gives five columns per screen width. For example, 1080 / 5 = 216 per item, and
        // integer division drops any remainder.
        val itemWidth = width / 5

        // Ten items fill five columns of two, which is exactly one screen. From eleven items on,
        // the rows are wider than the screen, so the indicator is needed.
        isShowSlide = if (list.size > 10) {
            slidingLinearView?.visibility = View.VISIBLE
            true
        } else {
            slidingLinearView?.visibility = View.GONE
            false
        }

        // 监听滑动初始化
        if (isShowSlide) {
            initScrollViewListener()
        }

        for (i in list.indices) {
            val itemView = layoutInflater.inflate(R.layout.item_classify, null)
            val img: ImageView? = itemView?.findViewById(R.id.img)
            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + list[i].imgUrl, img)

            itemView?.findViewById<TextView>(R.id.name)?.text = list[i].name
            itemView.layoutParams = LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Even indexes go to the first row and odd ones to the second. Items 0 and 1 share
            // column one, items 2 and 3 share column two, and so on.
            if (i % 2 == 0) {
                linear1?.addView(itemView)
            } else {
                linear2?.addView(itemView)
            }

            // 点击事件
            itemView?.setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View?) {
                    storeHeadViewClassifyCallback?.onClassifyItemClickCallback(list[i])
                }
            })
        }
    }

    // 控制滑动范围
    private fun initScrollViewListener() {
        horizontalScrollView?.setScrollViewListener(object :
                ObservableScrollView.ScrollViewListener {
            override fun onScrollChanged(scrollView: ObservableScrollView?,
                                         x: Int,
                                         y: Int,
                                         oldx: Int,
                                         oldy: Int) {
                val child = (scrollView as HorizontalScrollView).getChildAt(0)
                // 实际宽度
                LogUtils.e("实际宽度", "" + child.measuredWidth)
                // 实际宽度 - 可视宽度
                val width = scrollView.width
                val scrollX = scrollView.scrollX
                // This is the furthest the rows can scroll: content width minus visible width. For
                // example, 2160 - 1080 = 1080.
                val scrollRange = child.measuredWidth - width
                LogUtils.e("实际宽度", "$scrollX,$scrollRange")
                // The fraction scrolled runs from 0 at the left edge to 1 at the right. For
                // example, scrollX 540 over a range of 1080 gives 0.5.
                val percent = scrollX.toFloat() / scrollRange
                setOffset(percent)
                LogUtils.e("百分比", "" + percent)
            }
        })
    }

    // 滑动范围
    private fun setOffset(value: Float) {
        // The bar is 12 dp by 4 dp, and its left margin moves across up to 11 dp. If 11 dp is 33
        // px, a value of 0.5 gives 16.5, which is set as 16.
        val slidingWidth = QMUIDisplayHelper.dpToPx(12)
        val margin = QMUIDisplayHelper.dpToPx(11) * value
        val slidingHeight = QMUIDisplayHelper.dpToPx(4)

        val linearParams = LinearLayout.LayoutParams(slidingWidth, slidingHeight)
        linearParams.leftMargin = margin.toInt()
        // Fresh params are set on every scroll change, and this is what moves the bar.
        slidingView?.layoutParams = linearParams
    }

    /**
     * The host implements this to receive the data of the tapped item.
     */
    interface StoreHeadViewClassifyCallback {
        fun onClassifyItemClickCallback(data: APPConfigurationModel.Data)
    }
}

/*
 * Single-row adapter for a sticky section. Until the tabs are loaded, row 0 shows a loading layout
 * whose binding calls loadingTabsListener. After that it shows a tab bar above a ViewPager2 of the
 * map's Fragments. feedsView holds the tab row and the pager; it is built lazily on the first
 * feeds binding and then moved into whichever FeedViewHolder binds. onTabsLoaded and setTabsLoaded
 * flip tabsLoaded and refresh row 0, which changes its view type. tabViews and selectTab keep the
 * tab text colours in step with the selected page.
 */
package com.landelia.android.view.recyclerview.stickyrv.config

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.landelia.android.R
import me.jingbin.library.adapter.BaseByRecyclerViewAdapter
import me.jingbin.library.adapter.BaseByViewHolder
import java.util.HashMap

/**
 * 商城首页吸顶部分：只有一行，标签加载完成前显示加载中，之后显示标签栏和各页 Fragment（map 的 key 为页码）。
 * 标签栏和 ViewPager2 只创建一次，重新显示时放回同一个容器
 */
class StickAdapter(
    private val activity: FragmentActivity,
    private val map: HashMap<Int, Fragment>
) : BaseByRecyclerViewAdapter<String, BaseByViewHolder<String>>() {

    private var tabsLoaded = false
    private var loadingTabsListener: (() -> Unit)? = null
    private val tabViews = ArrayList<TextView>()

    /**
     * Built once, on the first FeedViewHolder binding, and inflated without a parent because a
     * holder's container takes it later.
     */
    private val feedsView: View by lazy {
        val view = LayoutInflater.from(activity).inflate(R.layout.stickyrv_item_main_feeds, null)
        val viewPager = view.findViewById<ViewPager2>(R.id.vp_feeds)
        viewPager.adapter = FeedsListJavaAdapter(activity, map)
        // Keeping as many pages on each side as there are pages keeps every Fragment alive once
        // created. The map must hold at least one page, since ViewPager2 rejects a limit of 0.
        viewPager.offscreenPageLimit = map.size
        val tabs = view.findViewById<LinearLayout>(R.id.ll_feeds_tabs)
        // One tab per page index, titled from TAB_TITLES by the same index; indexes past that list
        // get no title text.
        for (i in 0 until map.size) {
            val tab = TextView(activity).apply {
                text = TAB_TITLES.getOrElse(i) { "" }
                gravity = Gravity.CENTER
                textSize = 15f
                setOnClickListener { viewPager.currentItem = i }
            }
            // Width 0 with weight 1 shares the row equally among the tabs.
            tabs.addView(tab, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            tabViews.add(tab)
        }
        // Both tab clicks, which set currentItem, and swipes end in onPageSelected, so selectTab
        // runs on either path.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        // Sets the starting colours, because the callback does not fire until the page changes.
        selectTab(0)
        view
    }

    private fun selectTab(position: Int) {
        tabViews.forEachIndexed { index, textView ->
            textView.setTextColor(if (index == position) COLOR_TAB_SELECTED else COLOR_TAB_NORMAL)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only row 0 exists, and its view type follows tabsLoaded, so refreshing it makes
        // RecyclerView build a holder of the other type.
        return if (position == 0 && !tabsLoaded) VIEW_TYPE_LOADING_TABS else VIEW_TYPE_FEEDS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseByViewHolder<String> {
        if (viewType == VIEW_TYPE_LOADING_TABS) {
            return LoadingViewHolder(parent, R.layout.stickyrv_item_loading_footer)
        }
        return FeedViewHolder(parent, R.layout.stickyrv_item_main_feeds2)
    }

    /**
     * 始终只有一行
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: BaseByViewHolder<String>, position: Int) {
        if (holder is LoadingViewHolder) {
            // The listener runs each time the loading row is bound, which can happen more than
            // once.
            loadingTabsListener?.invoke()
        } else if (holder is FeedViewHolder) {
            // The shared feedsView may still sit in an earlier holder's container. It is detached
            // first, because a View has only one parent, and added only when it is not already in
            // this holder.
            if (feedsView.parent !== holder.contentView) {
                (feedsView.parent as? ViewGroup)?.removeView(feedsView)
                holder.contentView.addView(
                    feedsView,
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }
    }

    fun setLoadingTabsListener(listener: () -> Unit) {
        loadingTabsListener = listener
    }

    /**
     * 标签加载完成，第 0 行换成标签栏和页面
     */
    fun onTabsLoaded() {
        setTabsLoaded(true)
    }

    fun setTabsLoaded(loaded: Boolean) {
        tabsLoaded = loaded
        refreshNotifyItemChanged(0)
    }

    class FeedViewHolder(viewGroup: ViewGroup, @LayoutRes layout: Int) :
        BaseByViewHolder<String>(viewGroup, layout) {
        /**
         * Receives feedsView on binding, with match-parent RelativeLayout params.
         */
        val contentView: RelativeLayout = getView(R.id.rl_content_container)
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, i: Int) {
        }
    }

    class LoadingViewHolder(viewGroup: ViewGroup, @LayoutRes layout: Int) :
        BaseByViewHolder<String>(viewGroup, layout) {
        override fun onBaseBindView(holder: BaseByViewHolder<String>, bean: String, i: Int) {
        }
    }

    companion object {
        private const val VIEW_TYPE_LOADING_TABS = 1
        private const val VIEW_TYPE_FEEDS = 2

        private val TAB_TITLES = listOf("项目", "评价", "医生", "医院")

        //tab字体颜色
        private val COLOR_TAB_NORMAL: Int by lazy {
            Color.parseColor("#333333")
        }

        private val COLOR_TAB_SELECTED: Int by lazy {
            Color.parseColor("#2483D9")
        }
    }
}

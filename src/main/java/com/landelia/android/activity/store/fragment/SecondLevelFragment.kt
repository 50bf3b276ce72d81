/*
 * Shows a store category page with a header above a draggable bottom panel, and the panel holds
 * four list fragments in a horizontal ViewPager2. initView inflates the layout and measures the
 * outer container, and initData builds the fragments and gives the header its model. When the
 * header finishes drawing, it becomes the ParentRecyclerView header, and once the sticky adapter
 * reports its tabs loaded, refreshBottomView measures the header and decides where the panel
 * lives. The panel either floats in relativeLayout, dragged by touch between 0 and bottomViewMinY,
 * or is moved into the adapter's content view to scroll with the list, and isLinkage records
 * which.
 */
package com.landelia.android.activity.store.fragment

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.landelia.android.R
import com.landelia.android.activity.store.fragment.levelFragment.StoreDoctorsFragment
import com.landelia.android.activity.store.fragment.levelFragment.StoreEvaluatesFragment
import com.landelia.android.activity.store.fragment.levelFragment.StoreHospitalsFragment
import com.landelia.android.activity.store.fragment.levelFragment.StoreProjectsFragment
import com.landelia.android.activity.store.view.sotreSecondLevel.MyBottomRelativeLayout
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.activity.store.view.sotreSecondLevel.StoreSecondLevelClassifyHeadTabBarView
import com.landelia.android.activity.store.view.sotreSecondLevel.StoreSecondLevelClassifyHeadView
import com.landelia.android.base.BaseFragment
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.recyclerview.stickyrv.ParentRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.FeedsListJavaAdapter
import com.landelia.android.view.recyclerview.stickyrv.config.StickForBottomAdapter

import wellalia.Itemkind.NewItemKind

/**
 * Registered as MyFragmentCallback on all four child fragments, so their list-at-top notifications
 * reach onRecyclerViewIsTopCallback.
 */
class SecondLevelFragment : BaseFragment(), MyFragmentCallback {

    var model: NewItemKind? = null
    var storeSecondLevelClassifyHeadView: StoreSecondLevelClassifyHeadView? = null
    var storeSecondLevelClassifyHeadTabBarView: StoreSecondLevelClassifyHeadTabBarView? = null
    var bottomView: MyBottomRelativeLayout? = null

    var fragment1: StoreProjectsFragment? = null
    var fragment2: StoreEvaluatesFragment? = null
    var fragment3: StoreDoctorsFragment? = null
    var fragment4: StoreHospitalsFragment? = null
    private var feedsViewPager: ViewPager2? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var viewPager2Callback: ViewPager2.OnPageChangeCallback? = null
    /**
     * index and colorStr come from the arguments and are passed to the header's setBgColor;
     * colorStr also tints the loading overlay.
     */
    var index: Int = 0
    var colorStr: String = ""
    /**
     * True while bottomView sits inside the adapter's content view and scrolls with the list,
     * false while it floats in relativeLayout.
     */
    private var isLinkage: Boolean = false
    /**
     * Measured header height; it stays 0 until refreshBottomView runs, and the scroll listener
     * never links while it is 0.
     */
    private var topViewHeight: Int = 0
    private var relativeLayoutHeight: Int = 0
    /**
     * Pixels of panel left showing when collapsed, so bottomViewMinY = relativeLayoutHeight - 300;
     * a 1800 px container gives 1500.
     */
    private var bottomViewMinHeight: Int = 300
    private var bottomViewMinY: Float = 0f
    private var scrollY: Int = 0
    private var stickForBottomAdapter: StickForBottomAdapter? = null

    /**
     * Keyed by page position 0 to 3 and handed to FeedsListJavaAdapter.
     */
    val map: HashMap<Int, Fragment> = HashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        view = layoutInflater.inflate(R.layout.fragment_second_level2, null)
        return view
    }

    // 获取三级值
    private fun getThreeLevelData(model: NewItemKind?): IntArray {
        val threeLevelData = mutableListOf<Int>()
        if (model != null && model.kindLeve == 2) {
            model.childrenList.forEach {
                threeLevelData.add(it.kindId)
            }
        }
        if (model != null && model.kindLeve == 3) {
            threeLevelData.add(model.kindId)
        }
        return threeLevelData.toIntArray()
    }

    override fun initView() {
        bottomView = view?.findViewById(R.id.bottomViews)
        // Reads the "model", "index" and "color" arguments.
        model = arguments?.getSerializable("model") as NewItemKind
        LogUtils.e("fragment:", "initView:${model?.kindName}")
        index = arguments?.getInt("index") ?: 0
        colorStr = arguments?.getString("color") ?: ""
        // A missing or empty color falls back to a fixed hex string, so Color.parseColor below
        // always gets a value.
        if (TextUtils.isEmpty(colorStr)) {
            colorStr = "#8D6057"
        }
        view?.findViewById<View>(R.id.loadingViews)
            ?.setBackgroundColor(Color.parseColor(colorStr))
        // The overlay stays visible until refreshBottomView calls closeLoadingView.
        openLoadingView()
        val parentRecyclerView: ParentRecyclerView =
            view?.findViewById(R.id.parentRecyclerView) as ParentRecyclerView
        parentRecyclerView.layoutManager = LinearLayoutManager(context)
        stickForBottomAdapter = StickForBottomAdapter(requireActivity())
        storeSecondLevelClassifyHeadView = StoreSecondLevelClassifyHeadView(context)
        storeSecondLevelClassifyHeadView?.initView()
        storeSecondLevelClassifyHeadView?.setBgColor(index, colorStr)
        storeSecondLevelClassifyHeadTabBarView = StoreSecondLevelClassifyHeadTabBarView(context)
        storeSecondLevelClassifyHeadTabBarView?.initView()
        val headViews: RelativeLayout? = view?.findViewById(R.id.headViews)
        // The tab bar goes into headViews outside the list, so it stays in place while the list
        // scrolls.
        headViews?.addView(storeSecondLevelClassifyHeadTabBarView?.view)
        val relativeLayout: RelativeLayout? = view?.findViewById(R.id.relativeLayout)
        // Posted so the container has been laid out and its height is real; the panel then starts
        // collapsed at bottomViewMinY with touch interception on.
        relativeLayout?.post {
            relativeLayoutHeight =
                view?.findViewById<RelativeLayout>(R.id.relativeLayout)?.height ?: 0
            bottomViewMinY = (relativeLayoutHeight - bottomViewMinHeight).toFloat()
            setBottomViewY(bottomViewMinY)
            bottomView?.setIsIntercept(true)
        }
    }

    /**
     * 加载列表数据
     */
    private fun initFragment() {
        LogUtils.e("fragment:", "初始化：${model?.kindName}")
        // Cleared so the pager adapter only ever sees the four fragments created here.
        map.clear()
        fragment1 = StoreProjectsFragment()
        // Only the projects fragment gets ids up front; the other three get ids only when a header
        // item is clicked.
        fragment1?.setDataIds(getThreeLevelData(model))
        fragment2 = StoreEvaluatesFragment()
        fragment3 = StoreDoctorsFragment()
        fragment4 = StoreHospitalsFragment()
        fragment1?.myFragmentCallback = this@SecondLevelFragment
        fragment2?.myFragmentCallback = this@SecondLevelFragment
        fragment3?.myFragmentCallback = this@SecondLevelFragment
        fragment4?.myFragmentCallback = this@SecondLevelFragment
        map[0] = fragment1!!
        map[1] = fragment2!!
        map[2] = fragment3!!
        map[3] = fragment4!!
        feedsViewPager = ViewPager2(context)
        // Keeps up to two pages on each side of the current one alive.
        feedsViewPager?.offscreenPageLimit = 2 // 设置预加载
        feedsViewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        feedsViewPager?.adapter = FeedsListJavaAdapter(requireActivity(), map)
        val feedsViewPagerView: RelativeLayout? = view?.findViewById(R.id.feedsViewPagerView)
        feedsViewPagerView?.addView(feedsViewPager)
    }

    override fun initData() {
        initFragment()
        storeSecondLevelClassifyHeadView?.initData()
        storeSecondLevelClassifyHeadView?.setData(model)
        // Posting with zero delay runs onTabsLoaded and refreshBottomView after the current
        // main-thread message instead of inside the listener call.
        stickForBottomAdapter?.setLoadingTabsListener {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    stickForBottomAdapter?.onTabsLoaded()
                    refreshBottomView()
                },
                0L
            )
        }
    }

    /**
     * translationY is an offset from the laid-out position: 0 means fully open, bottomViewMinY
     * means collapsed.
     */
    private fun setBottomViewY(y: Float) {
        bottomView?.translationY = y
    }

    /**
     * View.y is the layout top plus translationY, so it equals the offset set above while the
     * panel's top is 0; a missing view reads as 0.
     */
    private fun getBottomViewY(): Float {
        return bottomView?.y ?: 0f
    }

    /**
     * Animated variant, 100 ms, used to snap the panel when the finger lifts.
     */
    private fun setBottomViewY(startY: Float, endY: Float) {
        val animator = ObjectAnimator.ofFloat(bottomView, "translationY", startY, endY)
        animator.duration = 100
        animator.start()
    }

    // 关联列表
    private fun linkageList() {
        // Guarded so repeated scroll events do not reparent again; the view is removed from its
        // current parent first, because a view can have only one parent.
        if (!isLinkage) {
            stickForBottomAdapter?.getContentView()?.removeAllViews()
            (bottomView?.parent as RelativeLayout?)?.removeView(bottomView)
            bottomView?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            bottomView?.let {
                stickForBottomAdapter?.getContentView()?.addView(it)
                // Inside the list the panel sits at offset 0 with interception off, so touches go
                // to its contents.
                setBottomViewY(0f)
                bottomView?.setIsIntercept(false)
                bottomView?.setIsTop(false)
            }
        }
        // Set even when nothing moved, keeping the flag in step with the mode just requested.
        isLinkage = true
    }

    // 解除关联
    private fun linkageView() {
        // Reverse of linkageList: moves the panel back into relativeLayout, collapsed at
        // bottomViewMinY, with interception on.
        if (isLinkage) {
            (bottomView?.parent as RelativeLayout?)?.removeView(bottomView)
            bottomView?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            bottomView?.let {
                view?.findViewById<RelativeLayout>(R.id.relativeLayout)?.addView(it)
                setBottomViewY(bottomViewMinY)
                bottomView?.setIsIntercept(true)
                bottomView?.setIsTop(true)
            }
        }
        isLinkage = false
    }

    /**
     * The handler and runnable hide the loading overlay on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = Runnable {
        view?.findViewById<View>(R.id.loadingViews)?.visibility = View.GONE
    }

    private fun openLoadingView() {
        view?.findViewById<View>(R.id.loadingViews)?.visibility = View.VISIBLE
    }

    private fun closeLoadingView() {
        try {
            if (view?.findViewById<View>(R.id.loadingViews)?.visibility == View.VISIBLE) {
                // Removing first means repeated calls leave one pending hide, 50 ms after the
                // latest call.
                handler.removeCallbacks(runnable)
                handler.postDelayed(runnable, 50L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 根据头部高度决定底部视图是关联到列表还是留在外层布局
     */
    private fun refreshBottomView() {
        // Posted so the header's height is read after layout.
        storeSecondLevelClassifyHeadView?.view?.post {
            topViewHeight = storeSecondLevelClassifyHeadView?.view?.height ?: 0
            LogUtils.e("height", topViewHeight.toString())
            // With a 1800 px container the threshold is 1500: a 1200 px header links the panel to
            // the list, and a 1600 px header keeps it floating. isLinkage is forced to the
            // opposite value first so each linkage method's guard passes and the reparenting
            // always happens.
            if (topViewHeight < relativeLayoutHeight - bottomViewMinHeight) {
                isLinkage = false
                linkageList()
                closeLoadingView()
            } else {
                isLinkage = true
                linkageView()
                closeLoadingView()
            }
        }
    }

    override fun initClick() {
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Uses the outer list's vertical scroll offset, not dy, so the decision depends
                // only on the current position.
                scrollY =
                    view?.findViewById<ParentRecyclerView>(R.id.parentRecyclerView)
                        ?.computeVerticalScrollOffset() ?: 0
                LogUtils.e("onScrolled", scrollY.toString())
                // With bottomViewMinY 1500 and a 1200 px header, even scrollY 0 links; with a 1600
                // px header, linking starts once scrollY passes 100, and scrolling back below that
                // unlinks.
                if ((scrollY + bottomViewMinY) > topViewHeight && (topViewHeight > 0)) {
                    linkageList()
                    LogUtils.e("onScrolled", "关联list")
                } else {
                    linkageView()
                    LogUtils.e("onScrolled", "解除关联")
                }
            }
        }
        val parentRecyclerView: ParentRecyclerView? =
            view?.findViewById(R.id.parentRecyclerView)
        parentRecyclerView?.addOnScrollListener(scrollListener!!)
        storeSecondLevelClassifyHeadTabBarView?.storeSecondLevelClassifyHeadTabBarViewCallback = (
            object : StoreSecondLevelClassifyHeadTabBarView.StoreSecondLevelClassifyHeadTabBarViewCallback {
                override fun onClickCallback(index: Int) {
                    // Tab bar indices start at 1 and pager positions at 0; onPageSelected adds the
                    // 1 back for initBarStyle.
                    feedsViewPager?.setCurrentItem(index - 1)
                }
            }
        )
        viewPager2Callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                storeSecondLevelClassifyHeadTabBarView?.initBarStyle(position + 1)
            }
        }
        feedsViewPager?.registerOnPageChangeCallback(viewPager2Callback!!)
        storeSecondLevelClassifyHeadView?.storeSecondLevelClassifyHeadViewDrawViewCallback = (
            object : StoreSecondLevelClassifyHeadView.StoreSecondLevelClassifyHeadViewDrawViewCallback {
                override fun onComplete() {
                    val parentRecyclerView: ParentRecyclerView? =
                        view?.findViewById(R.id.parentRecyclerView)
                    // The first completion installs the header and the adapter; later completions
                    // only re-measure through refreshBottomView.
                    if (parentRecyclerView?.headerViewCount == 0) {
                        parentRecyclerView.addHeaderView(storeSecondLevelClassifyHeadView?.view)
                        parentRecyclerView.adapter = stickForBottomAdapter
                    } else {
                        refreshBottomView()
                    }
                }
            }
        )
        storeSecondLevelClassifyHeadView?.storeSecondLevelClassifyHeadViewCallback = (
            object : StoreSecondLevelClassifyHeadView.StoreSecondLevelClassifyHeadViewCallback {
                override fun onItemClickCallback(model: NewItemKind?) {
                    // A header item click recomputes the ids and pushes the same array to all four
                    // fragments.
                    val ids = getThreeLevelData(model)
                    fragment1?.setDataIds(ids)
                    fragment2?.setDataIds(ids)
                    fragment3?.setDataIds(ids)
                    fragment4?.setDataIds(ids)
                }
            }
        )
        bottomView?.setOnTouchListener(object : View.OnTouchListener {
            // Holds the last clamped position between MOVE events so ACTION_UP can snap from it.
            var y: Float = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // While linked, touches are not consumed here, so the list handles them.
                if (isLinkage) {
                    return false
                }
                when (event?.action) {
                    MotionEvent.ACTION_MOVE -> {
                        val moveY = event.y // 当前滑动到达的y坐标
                        // Distance is measured from the down position that bottomView records; the
                        // result is clamped to [0, bottomViewMinY], for example 1400 + 200 = 1600,
                        // which clamps to 1500.
                        val distance = moveY - bottomView!!.yDown // 滑动的距离
                        y = getBottomViewY() + distance
                        if (y > bottomViewMinY) {
                            y = bottomViewMinY
                        }
                        if (y <= 0) {
                            y = 0f
                        }
                        LogUtils.e("distance", distance.toString())
                        setBottomViewY(y)
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // Snaps to the nearer end: with bottomViewMinY 1500, a release at 800 is
                        // past 750, so the panel collapses and is marked closed, while 600 opens
                        // it.
                        if (y > (bottomViewMinY / 2)) {
                            setBottomViewY(y, bottomViewMinY)
                            bottomView?.setIsOpen(false)
                        } else {
                            setBottomViewY(y, 0f)
                            bottomView?.setIsOpen(true)
                        }
                    }
                }
                // All other actions are consumed, so the panel keeps receiving the whole gesture.
                return true
            }
        })
    }

    override fun onRecyclerViewIsTopCallback(isTop: Boolean) {
        LogUtils.e("isLinkage", isLinkage.toString())
        // When linked, the outer list scrolls to position 1; when floating, the panel opens fully
        // at offset 0.
        if (isLinkage) {
            view?.findViewById<ParentRecyclerView>(R.id.parentRecyclerView)?.scrollToPosition(1)
        } else {
            setBottomViewY(0F)
            bottomView?.setIsOpen(true)
        }
    }

    /**
     * Unhooks the header draw callback, the pending overlay hide, the scroll listener and the page
     * callback, and any exception is printed instead of thrown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            LogUtils.e("fragment:", "onDestroyView：${model?.kindName}")
            // Once bottomView is null, the linkage and drag methods do nothing, because each
            // reaches the panel through safe calls.
            bottomView = null
            val relativeLayout: RelativeLayout? = view?.findViewById(R.id.feedsViewPagerView)
            relativeLayout?.removeAllViews()
            storeSecondLevelClassifyHeadView?.storeSecondLevelClassifyHeadViewDrawViewCallback = (
                null
            )
            storeSecondLevelClassifyHeadView = null
            handler.removeCallbacks(runnable)
            if (scrollListener != null) {
                val parentRecyclerView: ParentRecyclerView? =
                    view?.findViewById(R.id.parentRecyclerView)
                parentRecyclerView?.removeOnScrollListener(scrollListener!!)
            }
            if (viewPager2Callback != null) {
                feedsViewPager?.unregisterOnPageChangeCallback(viewPager2Callback!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

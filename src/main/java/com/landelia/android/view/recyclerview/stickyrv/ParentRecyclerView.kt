/*
 * Outer list of a two-level scroll. It accepts vertical nested scrolling as parent only from
 * ChildRecyclerView targets, and only while canRoll is true. onNestedPreScroll scrolls the outer
 * list first until it reaches its end, and scrolls it back while the inner list is at its top.
 * onNestedPreFling takes flings toward the end while the outer list can still move, and the scroll
 * listener then passes the speed to the current page's ChildRecyclerView once the end is reached.
 * The current page is found through whichever of innerViewPager2, innerViewPager or
 * childPagerContainer was set.
 */
package com.landelia.android.view.recyclerview.stickyrv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.NestedScrollingParent3
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.landelia.android.R

/**
 * 外层列表：最后一个条目是装着 ViewPager 的吸顶容器，里面的页面是 ChildRecyclerView。
 * 子列表上下滑动时先滚动外层，直到容器吸顶（外层滚到底）后才滚动子列表；
 * 子列表回到顶部后再往下拉，滚动外层。惯性滑动在两者之间传递。
 */
class ParentRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRecyclerView(context, attrs, defStyleAttr), NestedScrollingParent3 {

    private val parentHelper = NestedScrollingParentHelper(this)
    private var innerViewPager: ViewPager? = null
    private var innerViewPager2: ViewPager2? = null
    private var childPagerContainer: View? = null

    /**
     * 为 false 时外层不参与子列表的嵌套滑动（如刷新中）
     */
    private var canRoll = true

    /**
     * 最近一次滚动实际移动的距离
     */
    private var lastScrolledDy = 0

    init {
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 外层惯性滚到底后，把速度交给当前页的子列表
                if (canRoll && velocityY > 0 && isScrollEnd()) {
                    val child = findCurrentChildRecyclerView()
                    // The speed is copied and cleared before stopScroll and the child fling, so
                    // the handover happens only once. The child gets the speed the outer fling
                    // started with, not what is left of it.
                    val v = velocityY
                    velocityY = 0
                    stopScroll()
                    child?.fling(0, v)
                }
            }
        })
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        // Records the distance really moved; with 30 px left to the end, a scrollBy of 50 records
        // 30.
        lastScrolledDy = dy
    }

    fun setInnerViewPager(viewPager: ViewPager?) {
        innerViewPager = viewPager
    }

    fun setInnerViewPager2(viewPager2: ViewPager2?) {
        innerViewPager2 = viewPager2
    }

    fun setChildPagerContainer(view: View?) {
        childPagerContainer = view
    }

    fun setRoll(roll: Boolean) {
        canRoll = roll
    }

    /**
     * 外层已经滚到底，吸顶容器完全显示
     */
    private fun isScrollEnd(): Boolean = !canScrollVertically(1)

    /**
     * 当前显示的页面里的子列表
     */
    private fun findCurrentChildRecyclerView(): ChildRecyclerView? {
        // Takes the pager's first child as a RecyclerView, finds the page at currentItem and reads
        // the child list from the R.id.tag_saved_child_recycler_view tag. Once a ViewPager2 is
        // set, this branch returns even when nothing is found, so innerViewPager is never
        // consulted.
        innerViewPager2?.let { pager ->
            val recyclerView = pager.getChildAt(0) as? RecyclerView
            val page = recyclerView?.layoutManager?.findViewByPosition(pager.currentItem)
            return page?.getTag(R.id.tag_saved_child_recycler_view) as? ChildRecyclerView
        }
        innerViewPager?.let { pager ->
            for (i in 0 until pager.childCount) {
                val page = pager.getChildAt(i)
                // In a classic ViewPager, the shown page is the child whose left edge equals the
                // pager's scrollX. That page may be the child list itself or carry it in the tag.
                if (page.left - pager.scrollX == 0) {
                    return page as? ChildRecyclerView
                        ?: page.getTag(R.id.tag_saved_child_recycler_view) as? ChildRecyclerView
                }
            }
        }
        // With no pager set, the container counts only if it is itself a ChildRecyclerView.
        return childPagerContainer as? ChildRecyclerView
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Kotlin's infix and binds tighter than !=, so the mask is tested as (axes and
        // SCROLL_AXIS_VERTICAL) != 0.
        return canRoll && target is ChildRecyclerView && axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // 上滑时外层没到底先滚外层；下滑时子列表已在顶部则滚外层
        val scrollParent = (dy > 0 && !isScrollEnd()) || (dy < 0 && !target.canScrollVertically(-1))
        if (scrollParent) {
            // If the finger moves with dy 40 while the outer list has 25 px left, scrollBy moves
            // 25 and consumed[1] becomes 25, so the child scrolls the other 15.
            lastScrolledDy = 0
            scrollBy(0, dy)
            consumed[1] = lastScrolledDy
        }
    }

    /**
     * Scroll the child leaves unused is not taken by the outer list.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int, consumed: IntArray) {
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        // 外层没到底时由外层接住向上的惯性，滚到底后在 onScrolled 里交还子列表
        if (canRoll && velocityY > 0 && !isScrollEnd()) {
            // velocityY here is the parameter, which shadows the stored property.
            // BaseRecyclerView.fling stores the speed for the scroll listener, and returning true
            // keeps the child from flinging itself.
            fling(0, velocityY.toInt())
            return true
        }
        return false
    }

    /**
     * Reports the axes parentHelper recorded in onNestedScrollAccepted and cleared in
     * onStopNestedScroll.
     */
    override fun getNestedScrollAxes(): Int = parentHelper.nestedScrollAxes
}

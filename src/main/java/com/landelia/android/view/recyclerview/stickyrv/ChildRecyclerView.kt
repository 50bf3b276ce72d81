/*
 * A RecyclerView nested inside a ParentRecyclerView that splits each touch gesture between itself
 * and its ancestors. When attached, connectToParent climbs the view tree, tags pager pages with
 * this list, and hands any ViewPager or ViewPager2 it passes, plus the container holding this
 * list, to the first ParentRecyclerView found. dispatchTouchEvent, onInterceptTouchEvent and
 * onTouchEvent share the start point saved on ACTION_DOWN. They switch
 * requestDisallowInterceptTouchEvent according to the drag direction. onScrollStateChanged passes
 * any remaining fling to the parent once this list is back at its top.
 */
package com.landelia.android.view.recyclerview.stickyrv

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.landelia.android.R
import com.landelia.android.utils.LogUtils

import kotlin.math.abs

/**
嵌套在 ParentRecyclerView 中的子列表。如果两个都是普通ReyclerView，就会滑动有冲突。
我们需要给ChildRecyclerView单独加TouchEvent。
 */
class ChildRecyclerView @JvmOverloads @Throws(IllegalAccessException::class, NoSuchFieldException::class) constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseRecyclerView(context, attrs, defStyleAttr) {

    /**
     * The minimum movement in pixels before a move counts as a drag in onInterceptTouchEvent and
     * onTouchEvent.
     */
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * The raw screen coordinates of the gesture start; dispatchTouchEvent and
     * onInterceptTouchEvent both write them on ACTION_DOWN, and every MOVE measures from them.
     */
    private var downX = 0F
    private var downY = 0F
    private var dragState = DRAG_IDLE
    companion object{
        private const val DRAG_IDLE = 0
        private const val DRAG_VERTICAL = 1
        private const val DRAG_HORIZONTAL = 2
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        when(state){
            // This runs when scrolling stops with a negative velocityY and a scroll offset of 0,
            // meaning the list is at its top; if no parent was found, the call below does nothing.
            SCROLL_STATE_IDLE -> {
                // 子列表滚动到顶部后，把剩余的向上惯性交给父列表
                if (velocityY < 0 && computeVerticalScrollOffset()
                    == 0) {
                    parentRecyclerView?.fling(0, velocityY)
                }
            }
        }

    }

    /**
     * 当手指触摸按下的时候，其实是接收到了 ACTION_DOWN 事件。
     *
     * ACTION_DOWN 之后的 ACTION_MOVE、ACTION_UP 等等一系列事件会默认交给那个自己处理本次 ACTION_DOWN 的 View 去处理。
     * 即内层的View会接着处理本次的触摸动作。
     *
     * @see dispatchTouchEvent， onInterceptTouchEvent， ViewGroup.onTouchEvent() <- View.onTouchEvent()
     * 事件分发-拦截-消费类似于一个链表。
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each new gesture starts with no drag direction.
                dragState = DRAG_IDLE
                // 拿到触屏事件最初点击的位置
                downX = ev.rawX
                downY = ev.rawY
                stopFling()
            }
            MotionEvent.ACTION_MOVE -> {
                // Worked example with a slop of 16: dx=30, dy=10 is intercepted as horizontal;
                // dx=5, dy=20 falls to the last branch and is intercepted when a parent exists;
                // dx=0, dy=0 keeps the default behaviour.
                val dx = abs(ev.rawX - downX)
                val dy = abs(ev.rawY - downY)

                // 当拖动距离太小的时候不触发拖动
                if (dx > mTouchSlop && dx > dy) {
                    // 当是横向拖动的时候交给外部处理横向滑动
                    return true
                } else if(dx == 0F && dy == 0F) {
                    return super.onInterceptTouchEvent(ev)
                } else if(dy < dx || dy <= 8F) {
                    // Reached only when dx is at most the slop, so small or mostly horizontal
                    // moves keep RecyclerView's own interception.
                    return super.onInterceptTouchEvent(ev)
                }else if(parentRecyclerView != null && dy >= dx && dy > 8F){
                    // A vertical move over 8 px with a parent linked takes the gesture from this
                    // list's children; without a parent, control falls to the default at the end.
                    return true
                }

            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * 根据拖动方向决定由父控件还是自己处理事件
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Blocking ancestors on DOWN makes sure this list receives the following MOVE
                // events.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.rawX - downX)
                val dy = abs(ev.rawY - downY)
                // The direction is fixed only once movement passes the slop. A horizontal drag
                // releases the gesture so an ancestor such as a pager can intercept it, and a
                // vertical drag keeps it.
                if (dx > dy && dx > mTouchSlop) {
                    // 设置成水平的拖动
                    dragState = DRAG_HORIZONTAL
                    // 由父控件接管事件
                    parent.requestDisallowInterceptTouchEvent(false)
                } else if (dy > dx && dy > mTouchSlop) {
                    // 设置垂直拖动
                    dragState = DRAG_VERTICAL
                    // 自己拿下事件
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }

        }

        return super.onTouchEvent(ev)
    }

    /**
     * 我们需要在 ChildRecyclerView 添加到父布局之后告诉 ParentRecyclerView。
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        connectToParent()
    }

    /**
     * 重要
     * 指定横向滑动的时候 parent view 接管所有的事件回调。
     * 我们需要找到这个 parent view，另外这个方法遍历View很关键。
     */
    fun connectToParent() {
        var currentView: View? = this
        var parent: View = currentView?.parent as View
        var viewPager: ViewPager? = null
        var viewPager2: ViewPager2? = null
        // Each pass climbs one level, and currentView always stays the direct child of parent.
        while (currentView != null) {
            //ViewPager2源码中包含一个 RecyclerView 去实现滑动。
            if ("androidx.viewpager2.widget.ViewPager2.RecyclerViewImpl" == parent.javaClass.canonicalName) {
                // The page inside ViewPager2's internal RecyclerView is tagged with this list, so
                // the page can be traced back to it.
                currentView.setTag(R.id.tag_saved_child_recycler_view, this)
            } else if (parent is ViewPager) {
                // 指定子ViewPager
                viewPager = parent
                // 在 ViewPager 的直接子 View 上记录当前列表
                if (currentView !== this) {
                    // No tag is set when this list is itself the page.
                    currentView.setTag(R.id.tag_saved_child_recycler_view, this)
                }
            } else if (parent is ViewPager2) {
                // 指定子ViewPager2
                viewPager2 = parent
            } else if (parent is ParentRecyclerView) {
                // 把找到的 ViewPager 和容器交给 ParentRecyclerView
                parent.apply {
                    // The pagers are the ones met below the parent, or null if there were none;
                    // currentView is the parent's direct child that contains this list.
                    setInnerViewPager(viewPager)
                    setInnerViewPager2(viewPager2)
                    setChildPagerContainer(currentView)
                }
                parentRecyclerView = parent
                LogUtils.e("parentRecyclerView", "获取到了")
                return
            }

            // When the top of the hierarchy is reached without finding a ParentRecyclerView, the
            // link is cleared, so this list acts on its own.
            if (parent.getParent() == null || parent.getParent() !is View) {
                parentRecyclerView = null
                LogUtils.e("parentRecyclerView", "没有获取到")
                return
            } else {
                currentView = parent
                parent = parent.getParent() as View
            }
        }
    }

    /**
     * Set only by connectToParent; null means no ParentRecyclerView ancestor.
     */
    private var parentRecyclerView: ParentRecyclerView? = null

    /**
     * This runs before the intercept and touch handlers. On each MOVE it checks the total offset
     * from the DOWN point again.
     */
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        val rawX = e.rawX
        val rawY = e.rawY

        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = rawX
                downY = rawY
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val offsetX = rawX - downX
                val offsetY = rawY - downY

                val orientation = getOrientation(offsetX, offsetY)

                val location = intArrayOf(0, 0)
                getLocationOnScreen(location)

                when (orientation) {
                    "d" -> {
                        // -1 判断子列表能否继续向上滚动，即是否还没到最顶上
                        val canScroll = canScrollVertically(-1)
                        if (canScroll) {
                            parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            // When pulling down with the list already at its top, the first 24 px
                            // stay here and anything beyond lets the parent intercept; for
                            // example, offsetY=30 hands off.
                            if (offsetY < 24) {
                                parent.requestDisallowInterceptTouchEvent(true)
                            } else {
                                parent.requestDisallowInterceptTouchEvent(false)
                            }
                        }

                    }
                    "r" -> {

                    }
                    "l" -> {

                    }
                    "u" -> {
                        // 向上滑动时由自己处理
                        parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }
        }

        return super.dispatchTouchEvent(e)
    }

    /**
     * 比较xy获取滚动方向
     * @param dx x轴偏移量
     * @param dy y轴偏移量
     * @return [String] (l left) (r right) (u up) (d down)
     */
    private fun getOrientation(dx: Float, dy: Float): String {
        // Ties, including no movement at all, count as vertical, and dy=0 then gives "u".
        return if (abs(dx) > abs(dy)) {
            if (dx > 0) "r" else "l"
        } else {
            if (dy > 0) "d" else "u"
        }
    }
}

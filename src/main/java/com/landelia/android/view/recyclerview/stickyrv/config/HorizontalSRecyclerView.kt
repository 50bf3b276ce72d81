/*
 * Decides on every move of a touch gesture whether the parent may intercept it. Horizontal drags
 * stay with this list while it can still scroll that way. Vertical drags, and drags pushing past
 * either end, are released to the parent. The down position is stored and each move is measured
 * from it.
 */
package com.landelia.android.view.recyclerview.stickyrv.config

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import kotlin.math.abs

import me.jingbin.library.ByRecyclerView

/**
 * 监听与ViewPager1的滑动位置，达到内层水平方向滚动到最后一个条目之后交由ViewPager处理滑动
 */
class HorizontalSRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ByRecyclerView(context, attrs, defStyleAttr) {
    /**
     * Gesture origin, set on ACTION_DOWN and used as the reference point for every later move
     * event.
     */
    private var mStartX = 0f
    private var mStartY = 0f
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                mStartX = x
                mStartY = y
            }
            MotionEvent.ACTION_MOVE -> {
                // Direction comes from the total displacement since the down event, not from the
                // last step.
                val direction = getOrientation(x - mStartX, y - mStartY)
                val location = intArrayOf(0, 0)
                getLocationOnScreen(location)
                // A left drag reveals later items, so it checks scrolling toward +1, and a right
                // drag checks -1; at the last item canScrollHorizontally(+1) is false, so the
                // parent gets the drag.
                when (direction) {

                    "l" -> if (canScrollHorizontally(+1)) { //content can still scroll
                        parent.requestDisallowInterceptTouchEvent(true) //please, do not steal
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false) //please, do steal
                    }
                    "r" -> if (canScrollHorizontally(-1)) { //content can still scroll
                        parent.requestDisallowInterceptTouchEvent(true) //please, do not steal
                    } else {
                        parent.requestDisallowInterceptTouchEvent(false) //please, do steal
                    }
                    "u" -> parent.requestDisallowInterceptTouchEvent(false)
                    "d" -> parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        // The event still reaches the list normally; only the parent's permission to intercept is
        // changed.
        return super.dispatchTouchEvent(e)
    }

    /**
     * Picks the dominant axis, and a tie (including zero movement) counts as vertical: dx=5, dy=-5
     * fails abs(dx)>abs(dy), and dy is not positive, so it gives "u".
     */
    private fun getOrientation(dx: Float, dy: Float): String {
        return if (abs(dx) > abs(dy)) {
            if (dx > 0) {
                "r"
            } else {
                "l"
            }
        } else {
            if (dy > 0) {
                "d"
            } else {
                "u"
            }
        }
    }
}

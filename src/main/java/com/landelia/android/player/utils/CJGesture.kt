/*
 * Turns touches on one view into single taps, double taps and horizontal drags using a
 * GestureDetector. The detector callbacks and the touch listener share the down position, a
 * horizontal flag and the last ratio. onDown resets them and onScroll updates them. The listener
 * sends the final drag value when the finger lifts or the gesture is cancelled.
 */
package com.landelia.android.player.utils

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * 播放器手势：单击、双击、水平拖动。水平拖动回调 ratio 为手指向左移动的距离占 View 宽度的比例
 * （向右为负），手指抬起时 end 为 true
 */
class CJGesture {

    interface EventListener {
        fun onSingleClick() {}
        fun onDoubleClick() {}
        fun onHorizontalScroll(ratio: Float, end: Boolean) {}
    }

    private var mDownX = 0f
    private var mHorizontal = false
    private var mLastRatio = 0f

    @SuppressLint("ClickableViewAccessibility")
    fun set(view: View, listener: EventListener) {
        val detector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true marks the down as handled, so the touch listener returns true and the
            // view keeps receiving the rest of the gesture.
            override fun onDown(e: MotionEvent): Boolean {
                mDownX = e.x
                mHorizontal = false
                mLastRatio = 0f
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                listener.onSingleClick()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                listener.onDoubleClick()
                return true
            }

            // dx is measured from the down point, not from the previous event, so each report
            // carries the total drag. The gesture locks as horizontal the first time horizontal
            // distance beats vertical, and it stays locked until release. Example: on a view 1000
            // wide, moving from x 800 to 500 gives ratio 0.3, and dragging right gives a negative
            // ratio.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val dx = mDownX - e2.x
                if (!mHorizontal && e1 != null && abs(dx) > abs(e2.y - e1.y)) {
                    mHorizontal = true
                }
                if (mHorizontal && view.width > 0) {
                    mLastRatio = dx / view.width
                    listener.onHorizontalScroll(mLastRatio, false)
                }
                return true
            }
        })
        view.setOnTouchListener { _, event ->
            val handled = detector.onTouchEvent(event)
            // This runs after the detector has handled the event, so the ratio sent with end true
            // is the last one from onScroll. A tap never sets the flag, so it sends nothing here.
            if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) && mHorizontal) {
                mHorizontal = false
                listener.onHorizontalScroll(mLastRatio, true)
            }
            handled
        }
    }
}

/*
 * Lets the user drag this vertical container downward when its scrollable child is already at the
 * top. On release it either springs back or slides away and runs a callback. onLayout picks the
 * scrollable child, dispatchTouchEvent moves the layout's y and sums the drag distance, and
 * onAnimation uses that sum to choose the ending. The callback runs only if it was set through
 * setCall before the release.
 */
package com.landelia.android.activity.order.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

class FingerLayout : LinearLayout {
    /**
     * Rest y position to spring back to; it is read at ACTION_DOWN only while it is still 0f.
     */
    private var mOriginY = 0f
    /**
     * Downward drag distance in pixels, summed since the last release or the last upward move.
     */
    private var mOffset = 0f
    /**
     * Screen y of the last processed touch point, so each move adds only its new delta.
     */
    private var mRawY = 0f
    private var mChildView:View? = null
    constructor(context: Context): super(context){
        orientation = LinearLayout.VERTICAL
    }
    constructor(context: Context,attrs: AttributeSet) : super(context, attrs){
        orientation = LinearLayout.VERTICAL
    }
    constructor(context: Context,attrs: AttributeSet, att:Int) : super(context, attrs, att){
        orientation = LinearLayout.VERTICAL
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        (0 until childCount).map { getChildAt(it) }.forEach {
            mChildView = when(it){
                is NestedScrollView,
                is RecyclerView,
                is ScrollView->{it}
                else->{null}
            }
        }
    }
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                if (mOriginY == 0f) {
                    mOriginY = y
                }

                mRawY = e.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // canScrollVertically(-1) is true while the child can still scroll up, that is,
                // while its content is not at the top.
                val canScroll = mChildView?.canScrollVertically(-1) ?: false
                // Returning true keeps the child from also scrolling. Example: rawY going from 400
                // to 430 moves y by 30 and adds 30 to mOffset.
                if (e.rawY > mRawY && !canScroll) {
                    val diff = e.rawY - mRawY
                    y = y + diff
                    mRawY = e.rawY
                    mOffset += diff
                    return true
                }else if (e.rawY > mRawY && canScroll){
                    mRawY = e.rawY
                }else if (e.rawY + 10 < mRawY){
                    mOffset = 0f
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Example: drags of 300 and 250 px give 550, which is over 500, so the layout
                // slides out; a total of 400 springs back.
                onAnimation(mOffset > 500f)
                mOffset = 0f
            }
        }

        return super.dispatchTouchEvent(e)
    }

    private var mCallRunnable: Runnable? = null
    fun setCall(end: Runnable) {
        mCallRunnable = end
    }

    fun onAnimation(out: Boolean) {
        val animator = when (out) {
            true -> {
                // The target is ten times the current y, for example 600 to 6000, which pushes the
                // layout down and away.
                ValueAnimator.ofFloat(y, y * 10)
            }
            false -> {
                ValueAnimator.ofFloat(y, mOriginY)
            }
        }
        animator.duration = 200
        animator.addUpdateListener {
            y = it.animatedValue as Float
        }
        animator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {

            }
            // The callback runs only after a slide-out has finished, never after a spring back.
            override fun onAnimationEnd(animation: Animator) {
                if (out) {
                    mCallRunnable?.run()
                }
            }
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        animator.start()
    }

}

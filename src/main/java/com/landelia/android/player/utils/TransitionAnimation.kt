/*
 * Moves and resizes a ViewGroup from a start ViewAttr to an end ViewAttr by animating x, y, width
 * and height together in one AnimatorSet that decelerates over the given duration. Size changes go
 * through layoutParams on every frame, so the view needs layout params before startAnim is called.
 * The optional runnable runs when the set ends.
 */
package com.landelia.android.player.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.landelia.android.view.ViewAttr

class TransitionAnimation constructor(private val view: ViewGroup, private val start: ViewAttr, private val end: ViewAttr, private val duration: Long) {

    fun startAnim(endRunnable: Runnable?) {
        // ViewAttr coordinates are converted with toFloat because the x and y view properties are
        // animated as floats.
        val animX = ObjectAnimator.ofFloat(view, "x", start.x.toFloat(), this.end.x.toFloat())
        val animY = ObjectAnimator.ofFloat(view, "y", start.y.toFloat(), this.end.y.toFloat())
        val animWidth = ValueAnimator.ofInt(start.width, this.end.width)
        val animHeight = ValueAnimator.ofInt(start.height, this.end.height)
        // Writing the params back through the setter triggers a new layout on every animation
        // frame.
        animWidth.addUpdateListener {
            val params = view.layoutParams
            params.width = it.animatedValue as Int
            view.layoutParams = params
        }
        animHeight.addUpdateListener {
            val params = view.layoutParams
            params.height = it.animatedValue as Int
            view.layoutParams = params
        }
        val set = AnimatorSet()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                endRunnable?.run()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        // All four animators share the set's duration and interpolator, so position and size
        // finish together.
        set.playTogether(animX, animY, animWidth, animHeight)
        set.duration = duration
        set.interpolator = DecelerateInterpolator()
        set.start()
    }

}

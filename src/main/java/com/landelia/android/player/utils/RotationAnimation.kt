/*
 * Animates a ViewGroup from one ViewAttr size to another while turning it between 0 and 90
 * degrees. Rotation, width and height run together in one decelerating AnimatorSet over the given
 * duration, and the optional runnable runs when the set ends.
 */
package com.landelia.android.player.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.landelia.android.view.ViewAttr

class RotationAnimation constructor(private val view: ViewGroup, private val start: ViewAttr, private val end: ViewAttr, private val duration: Long) {

    fun startAnim(endRunnable: Runnable?) {
        // Direction follows the width change: a start width of 1080 and an end width of 720 turn
        // 90 to 0, while equal or growing widths turn 0 to 90.
        val degreeS = if (start.width > this.end.width) 90F else 0F
        val degreeE = if (start.width > this.end.width) 0F else 90F
        val animDegree = ObjectAnimator.ofFloat(view, "rotation", degreeS, degreeE)
        val animWidth = ValueAnimator.ofInt(start.width, this.end.width)
        val animHeight = ValueAnimator.ofInt(start.height, this.end.height)
        // Assigning layoutParams back, not just changing its fields, is what makes the view lay
        // itself out again on each frame.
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

            // A null runnable means nothing runs when the set finishes.
            override fun onAnimationEnd(animation: Animator) {
                endRunnable?.run()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        set.playTogether(animDegree, animWidth, animHeight)
        set.duration = duration
        set.interpolator = DecelerateInterpolator()
        set.start()
    }

}

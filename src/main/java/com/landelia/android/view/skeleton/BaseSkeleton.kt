/*
 * Inflates a placeholder layout that fills a RelativeLayout parent. From construction onwards it
 * fades the layout's alpha 1 → 0.4 → 1 every 1200 ms without end, until stopAnimator cancels the
 * fade and restores full opacity. Subclasses only pass the layout id.
 */
package com.landelia.android.view.skeleton

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import com.landelia.android.MyApplication

/**
 * 加载中的骨架屏：加载布局后让它呼吸闪烁，直到 stopAnimator
 */
abstract class BaseSkeleton(context: Context?, @LayoutRes layoutId: Int) {

    /**
     * Falls back to MyApplication.getContext() when no context is given.
     */
    val view: View = LayoutInflater.from(context ?: MyApplication.getContext()).inflate(layoutId, null).apply {
        layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Property initializers run in order, so view already exists here, and the animation starts
     * during construction.
     */
    private val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.4f, 1f).apply {
        duration = 1200
        repeatCount = ValueAnimator.INFINITE
        start()
    }

    fun stopAnimator() {
        animator.cancel()
        // cancel leaves alpha wherever the fade had reached, so it is set back to 1.
        view.alpha = 1f
    }
}

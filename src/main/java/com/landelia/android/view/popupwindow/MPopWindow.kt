package com.landelia.android.view.popupwindow

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class MPopWindow : PopupWindow {

    var view: View

    constructor(resource: View, width: Int, height: Int) : super(resource, width, height) {
        view = resource
    }

    /**
     * The builder always passes a drawable here, an empty ColorDrawable when none was given.
     */
    fun init(outTouchable: Boolean, touchable: Boolean, background: Drawable) {
        setOutsideTouchable(outTouchable)
        setTouchable(touchable)
        setBackgroundDrawable(background)
    }

    /**
     * Shows the window over the whole screen: the R.id.ll_content panel slides down 800 px into
     * place while the whole window fades in, both over 400 ms.
     */
    fun sunup(parent: View) {
        width = QMUIDisplayHelper.getScreenWidth(parent.context)
        // With clipping off and FILL gravity, the window can spread over the whole screen,
        // including the status bar.
        isClippingEnabled = false
        showAtLocation(parent, Gravity.FILL, 0, 0)
        slide(800f, 0f, 0f, 1f).start()
    }

    /**
     * This reverses sunup. The window is dismissed only when the slide and fade have finished; a
     * cancelled animation leaves it showing.
     */
    fun sundown() {
        val set = slide(0f, 800f, 1f, 0f)
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismiss()
            }
        })
        set.start()
    }

    private fun slide(fromOffset: Float, toOffset: Float, fromAlpha: Float, toAlpha: Float): AnimatorSet {
        val panel = view.findViewById<LinearLayout>(R.id.ll_content)
        // A negative top padding moves the panel up out of view.
        val offset = ValueAnimator.ofFloat(fromOffset, toOffset)
        offset.addUpdateListener { panel.setPadding(0, -(it.animatedValue as Float).toInt(), 0, 0) }
        val alpha = ValueAnimator.ofFloat(fromAlpha, toAlpha)
        alpha.addUpdateListener { view.alpha = it.animatedValue as Float }
        return AnimatorSet().apply {
            playTogether(offset, alpha)
            duration = 400
            interpolator = DecelerateInterpolator()
        }
    }

    class Builder() {
        private var mContext: Context? = null
        private var mResource = 0
        private var mOutTouchable = true
        private var mTouchable = true
        private var mBackground: Drawable = ColorDrawable()

        fun with(context: Context): Builder {
            mContext = context
            return this
        }

        fun layout(resource: Int): Builder {
            mResource = resource
            return this
        }

        fun outTouch(enable: Boolean) {
            mOutTouchable = enable
        }

        fun touchable(enable: Boolean) {
            mTouchable = enable
        }

        fun background(background: Drawable) {
            mBackground = background
        }

        fun build(): MPopWindow {
            // mContext must be set through with() before building. The null root means the
            // layout's own root params are ignored, so WRAP_CONTENT below decides the size.
            val view = LayoutInflater.from(mContext).inflate(mResource, null)
            val mPopupWindow: MPopWindow =
                MPopWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mPopupWindow.init(mOutTouchable, mTouchable, mBackground)

            // Clear the builder state once the window has been created
            mContext = null
            mResource = 0
            mOutTouchable = false
            mTouchable = false
            mBackground = ColorDrawable()
            return mPopupWindow
        }
    }
}

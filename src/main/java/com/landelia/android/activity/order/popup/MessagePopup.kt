/*
 * Shows a full-screen popup with a fixed title and a fixed block of rules text, reusing the
 * popup_sort layout with its list hidden. The companion show builds an instance and calls doIt,
 * which fills the texts, wires the close icon and the outside area to sundown, and then calls
 * sunup to display it. sunup and sundown run mirrored animations that slide the ll_content panel
 * and fade the whole popup view, and only sundown dismisses the window.
 */
package com.landelia.android.activity.order.popup

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.view.popupwindow.MPopWindow
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class MessagePopup(context: Context) {
    private val mResource = R.layout.popup_sort
    private val mPopWindow = MPopWindow.Builder().with(context).layout(R.layout.popup_sort).build()

    /**
     * The title and body are shown verbatim, and the body's embedded newlines start each numbered
     * rule on its own line in tv_content_else.
     */
    private val mTitle = "提现规则"
    private val mContent =
        "1、根据微信规则，单日用户最高提现5000元（后期会根据微信提现的权限进行变动），剩余金额可当天过后继续提现，单每天仅可提现一次。\n" +
                "2、提现一般3～5天内到账（您理解并同意如遇提现高峰，提现到账时间会延长）\n" +
                "3、为保证您顺利提现，提现需按照提现页面规范操作," +
                " 如用户未按提现要求操作或不符合第三方支付平台的要求导致不能收款" +
                "(如未做实名认证或提现前与平台账号解绑等)，所获佣金将无法提现，本平台无需承担任何责任。"

    interface SortPickerCall {
        fun call(o: String, v: TextView, p: Int)
    }

    companion object {
        /**
         * Creates the popup for the parent's context and shows it at once. The instance has no
         * public close method, so it closes only through the close icon or the outside area.
         */
        fun show(parent: View): MessagePopup {
            val window = MessagePopup(parent.context)
            window.doIt(parent)
            return window
        }
    }

    private fun doIt(parent: View) {
        mPopWindow.view.apply {
            findViewById<TextView>(R.id.tv_title).text = mTitle
            findViewById<TextView>(R.id.tv_content_else).text = mContent
            findViewById<ImageView>(R.id.iv_right)
                .setOnClickListener {
                    sundown()
                }

            findViewById<View>(R.id.v_outside)
                .setOnClickListener {
                    sundown()
                }

            // popup_sort also holds SortPopup's list, so hiding the RecyclerView and showing the
            // text view turns the same layout into a plain message panel.
            findViewById<RecyclerView>(R.id.rv_content).visibility = View.GONE
            findViewById<TextView>(R.id.tv_content_else).visibility = View.VISIBLE
            sunup(parent)
        }
    }

    private fun sunup(parent: View) {
        mPopWindow.apply {
            // The window takes the full screen width, and clipping is off so it is not confined to
            // the screen bounds.
            width = QMUIDisplayHelper.getScreenWidth(parent.context)
            isClippingEnabled = false
            showAtLocation(parent, Gravity.FILL, 0, 0)
            val contentView = view.findViewById<LinearLayout>(R.id.ll_content)
            val alphaView = view
            // The value is negated into the top padding, so the panel starts 800 px above its
            // place (padding -800) and ends at padding 0. Alpha rises from 0 to 1 at the same
            // time, and both share the set's 400 ms decelerating timing.
            val animator = ValueAnimator.ofFloat(800f, 0f)
            animator.addUpdateListener {
                contentView.setPadding(0, -(animator.animatedValue as Float).toInt(), 0, 0)
            }
            val animAlpha = ValueAnimator.ofFloat(0f, 1f)
            animAlpha.addUpdateListener {
                alphaView.alpha = animAlpha.animatedValue as Float
            }
            AnimatorSet().apply {
                playTogether(animator, animAlpha)
                duration = 400
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }

    /**
     * Reverses sunup, with padding going from 0 to -800 and alpha from 1 to 0. dismiss runs only
     * in onAnimationEnd, so the window stays on screen until the slide-out completes.
     */
    private fun sundown() {
        mPopWindow.apply {
            val contentView = view.findViewById<LinearLayout>(R.id.ll_content)
            val alphaView = view
            val animator = ValueAnimator.ofFloat(0f, 800f)
            animator.addUpdateListener {
                contentView.setPadding(0, -(animator.animatedValue as Float).toInt(), 0, 0)
            }
            val animAlpha = ValueAnimator.ofFloat(1f, 0f)
            animAlpha.addUpdateListener {
                alphaView.alpha = animAlpha.animatedValue as Float
            }
            AnimatorSet().apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        dismiss()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
                playTogether(animator, animAlpha)
                duration = 400
                interpolator = DecelerateInterpolator()
                start()
            }
        }
    }
}

package com.landelia.android.activity.pm.view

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
import com.aigestudio.wheelpicker.WheelPicker
import com.landelia.android.R
import com.landelia.android.view.popupwindow.MPopWindow
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.util.Calendar

/**
 * Month picker shown like SortPicker: a year wheel ("2024年") and a month wheel ("05月"). Confirm
 * hands back "2024年-05月", so dropping 年 and 月 gives the "yyyy-MM" month. Each show builds a new
 * picker and a new window.
 */
class TimerPickerMMDD(context: Context) {

    companion object {
        fun show(parent: View, listener: TimerPickerCall) {
            val part = TimerPickerMMDD(parent.context)
            part.setCall(listener)
            part.doIt(parent)
        }
    }

    private val mResource = R.layout.popup_timer_picker_mmdd
    private val mPopWindow = MPopWindow.Builder()
        .with(context)
        .layout(mResource)
        .build()
    private var mCall: TimerPickerCall? = null
    private val mTitle = "选择月份"
    private val mYears = ArrayList<String>()
    private val mMonths = ArrayList<String>()

    private fun setCall(call: TimerPickerCall) {
        mCall = call
    }

    /**
     * The wheels hold the last five years up to this one and the twelve months. They start on the
     * month the anchor shows when its text reads "yyyy-MM", otherwise on the current month.
     */
    private fun doIt(parent: View) {
        val calendar = Calendar.getInstance()
        val thisYear = calendar.get(Calendar.YEAR)
        var year = thisYear
        var month = calendar.get(Calendar.MONTH) + 1
        if (parent is TextView) {
            val parts = parent.text.toString().split("-")
            if (parts.size == 2) {
                year = parts[0].toIntOrNull() ?: year
                month = parts[1].toIntOrNull() ?: month
            }
        }
        mYears.clear()
        for (y in thisYear - 4..thisYear) {
            mYears.add("${y}年")
        }
        mMonths.clear()
        for (m in 1..12) {
            mMonths.add("%02d月".format(m))
        }
        mPopWindow.view.apply {
            findViewById<TextView>(R.id.tv_title).text = mTitle
            findViewById<ImageView>(R.id.iv_right).setOnClickListener { sundown() }
            findViewById<View>(R.id.v_outside).setOnClickListener { sundown() }
            // An empty listener makes the panel clickable, so taps on it do not fall through.
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener { }

            val yearWheel = findViewById<WheelPicker>(R.id.wp_year)
            val monthWheel = findViewById<WheelPicker>(R.id.wp_month)
            yearWheel.setData(mYears)
            monthWheel.setData(mMonths)
            yearWheel.setSelectedItemPosition(mYears.indexOf("${year}年").coerceAtLeast(0), false)
            monthWheel.setSelectedItemPosition((month - 1).coerceIn(0, 11), false)
            // The callback runs before the close animation.
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                mCall?.call(mYears[yearWheel.currentItemPosition] + "-" + mMonths[monthWheel.currentItemPosition])
                sundown()
            }
        }
        sunup(parent)
    }

    private fun sunup(parent: View) {
        mPopWindow.width =
            QMUIDisplayHelper.getScreenWidth(parent.context) //距离左右边，控制在这里
        // With clipping off and FILL gravity, the window can spread over the whole screen.
        mPopWindow.isClippingEnabled = false
        mPopWindow.showAtLocation(parent, Gravity.FILL, 0, 0)
        val sun = mPopWindow.view.findViewById<LinearLayout>(R.id.ll_content)
        val blackAlpha = mPopWindow.view
        // The panel slides down into view while the whole popup fades in, both over 400ms.
        ValueAnimator.ofFloat(800f, 0f).apply {
            addUpdateListener { sun.setPadding(0, -(animatedValue as Float).toInt(), 0, 0) }
        }.let { slide ->
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { blackAlpha.alpha = animatedValue as Float }
            }.let { fade ->
                AnimatorSet().apply {
                    playTogether(slide, fade)
                    setDuration(400)
                    setInterpolator(DecelerateInterpolator())
                }.let { set ->
                    set.start()
                }
            }
        }
    }

    /**
     * This reverses sunup. The window is dismissed only when the slide and fade have finished.
     */
    private fun sundown() {
        val sun = mPopWindow.view.findViewById<LinearLayout>(R.id.ll_content)
        val blackAlpha = mPopWindow.view
        ValueAnimator.ofFloat(0f, 800f).apply {
            addUpdateListener { sun.setPadding(0, -(animatedValue as Float).toInt(), 0, 0) }
        }.let { slide ->
            ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener { blackAlpha.alpha = animatedValue as Float }
            }.let { fade ->
                AnimatorSet().apply {
                    playTogether(slide, fade)
                    setDuration(400)
                    setInterpolator(DecelerateInterpolator())
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            mPopWindow.dismiss()
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                }.let { set ->
                    set.start()
                }
            }
        }
    }

    /**
     * Receives the chosen month as a String such as "2024年-05月".
     */
    interface TimerPickerCall {
        fun call(obj: Any)
    }
}

/*
 * Builds a three-tab header bar from an inflated layout and keeps at most one tab label
 * highlighted. The owner constructs it, calls initView to find the buttons and labels and wire
 * their clicks, then adds view to its own layout. A click restyles all three labels and only then
 * reports the chosen index through the callback.
 */
package com.landelia.android.activity.me.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R

class MyCouponHeadTabBarView(context: Context) {
    val context: Context = context

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with no parent, so it stays detached until the owner adds it to a container.
     */
    val view: View = layoutInflater.inflate(R.layout.view_my_coupon_tab_bar, null)

    var button1: LinearLayout? = null
    var button2: LinearLayout? = null
    var button3: LinearLayout? = null

    var text1: TextView? = null
    var text2: TextView? = null
    var text3: TextView? = null

    /**
     * If left null, selections still restyle the labels but nobody is told.
     */
    var myCouponHeadTabBarViewCallback: MyCouponHeadTabBarViewCallback? = null

    interface MyCouponHeadTabBarViewCallback {
        fun onClickCallback(index: Int)
    }

    /**
     * Must run before any click works: until then every button and label field is null and the
     * safe calls do nothing.
     */
    fun initView() {
        button1 = view.findViewById(R.id.button1)
        text1 = view.findViewById(R.id.text1)
        button2 = view.findViewById(R.id.button2)
        text2 = view.findViewById(R.id.text2)
        button3 = view.findViewById(R.id.button3)
        text3 = view.findViewById(R.id.text3)
        initClick()
    }

    fun initClick() {
        button1?.setOnClickListener {
            initBarStyle(1)
        }
        button2?.setOnClickListener {
            initBarStyle(2)
        }
        button3?.setOnClickListener {
            initBarStyle(3)
        }
    }

    fun initData() {
    }

    /**
     * Resets all labels to normal black2, then makes the chosen one bold red1, so index 2 leaves
     * labels 1 and 3 plain. An index outside 1 to 3 leaves none highlighted yet still reaches the
     * callback.
     */
    fun initBarStyle(index: Int) {
        text1?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text2?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text3?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

        text1?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text2?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text3?.setTextColor(ContextCompat.getColor(context, R.color.black2))

        when (index) {
            1 -> {
                text1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text1?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            2 -> {
                text2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text2?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            3 -> {
                text3?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text3?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        myCouponHeadTabBarViewCallback?.onClickCallback(index)

    }

}

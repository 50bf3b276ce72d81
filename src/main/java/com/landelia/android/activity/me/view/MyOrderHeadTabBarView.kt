/*
 * Builds a five-tab header bar from an inflated layout and keeps at most one label highlighted.
 * After construction the owner calls initView, which finds the five button and label pairs and
 * then wires the clicks, and places view in its own hierarchy. Each click goes through
 * initBarStyle, which restyles every label before notifying the callback with the tab's 1-based
 * index.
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

class MyOrderHeadTabBarView(context: Context) {
    val context: Context = context

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * With a null parent the inflated root stays detached, so showing it is up to the owner.
     */
    val view: View = layoutInflater.inflate(R.layout.view_my_order_tab_bar, null)

    var button1: LinearLayout? = null
    var button2: LinearLayout? = null
    var button3: LinearLayout? = null
    var button4: LinearLayout? = null
    var button5: LinearLayout? = null

    var text1: TextView? = null
    var text2: TextView? = null
    var text3: TextView? = null
    var text4: TextView? = null
    var text5: TextView? = null

    /**
     * Notified after restyling; it is optional because it is invoked through a safe call.
     */
    var myOrderHeadTabBarViewCallback: MyOrderHeadTabBarViewCallback? = null

    interface MyOrderHeadTabBarViewCallback {
        fun onClickCallback(index: Int)
    }

    /**
     * The lookups must come before initClick, because the click wiring uses safe calls and skips
     * any button that is still null.
     */
    fun initView() {
        button1 = view.findViewById(R.id.button1)
        text1 = view.findViewById(R.id.text1)
        button2 = view.findViewById(R.id.button2)
        text2 = view.findViewById(R.id.text2)
        button3 = view.findViewById(R.id.button3)
        text3 = view.findViewById(R.id.text3)
        button4 = view.findViewById(R.id.button4)
        text4 = view.findViewById(R.id.text4)
        button5 = view.findViewById(R.id.button5)
        text5 = view.findViewById(R.id.text5)
        initClick()
    }

    /**
     * Each button passes its fixed position, 1 to 5, so the index matches the number of the label
     * it highlights.
     */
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
        button4?.setOnClickListener {
            initBarStyle(4)
        }
        button5?.setOnClickListener {
            initBarStyle(5)
        }
    }

    fun initData() {
    }

    /**
     * Clears every label first so only one stays emphasised. The selected tab is not stored, so
     * clicking the current tab again repeats the same styling and callback.
     */
    fun initBarStyle(index: Int) {
        text1?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text2?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text3?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text4?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text5?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

        text1?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text2?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text3?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text4?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text5?.setTextColor(ContextCompat.getColor(context, R.color.black2))

        // For index 4, labels 1, 2, 3 and 5 stay normal black2 and label 4 turns bold red1. An
        // index such as 0 or 6 matches no branch.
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
            4 -> {
                text4?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text4?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            5 -> {
                text5?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text5?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        // Fires on every call, including out-of-range indexes and repeated clicks on the tab that
        // is already selected.
        myOrderHeadTabBarViewCallback?.onClickCallback(index)

    }

}

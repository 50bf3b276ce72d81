/*
 * Drives a four-tab header bar in which only one tab is highlighted at a time. `initView` looks up
 * each tab's container, label and indicator, then wires the click listeners. Every click ends in
 * `initBarStyle`, which resets all four tabs, highlights the chosen one and passes its index to
 * the callback. Tabs are numbered 1 to 4.
 */
package com.landelia.android.activity.hospital.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

class HospitalMainHeadTabBarView(val context: Context) {

    var button1: LinearLayout? = null
    var name1: TextView? = null
    var bg1: View? = null
    var button2: LinearLayout? = null
    var name2: TextView? = null
    var bg2: View? = null
    var button3: LinearLayout? = null
    var name3: TextView? = null
    var bg3: View? = null
    var button4: LinearLayout? = null
    var name4: TextView? = null
    var bg4: View? = null

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with no parent, so the owner must add `view` to its own layout.
     */
    val view: View = layoutInflater.inflate(R.layout.view_hospital_main_tab_bar, null)

    var hospitalMainHeadTabBarViewCallback: HospitalMainHeadTabBarViewCallback? = null

    interface HospitalMainHeadTabBarViewCallback {
        fun onClickCallback(index: Int)
    }

    fun initView() {
        button1 = view.findViewById(R.id.button1)
        name1 = view.findViewById(R.id.name1)
        bg1 = view.findViewById(R.id.bg1)
        button2 = view.findViewById(R.id.button2)
        name2 = view.findViewById(R.id.name2)
        bg2 = view.findViewById(R.id.bg2)
        button3 = view.findViewById(R.id.button3)
        name3 = view.findViewById(R.id.name3)
        bg3 = view.findViewById(R.id.bg3)
        button4 = view.findViewById(R.id.button4)
        name4 = view.findViewById(R.id.name4)
        bg4 = view.findViewById(R.id.bg4)

        // Listeners are attached last because they go through safe calls on fields that are still
        // null before the lookups above.
        initClick()
    }

    fun initData() {

    }

    /**
     * Each tab maps to a fixed 1-based index; each listener is a `NoMultipleClickListener`, and
     * the tab's work goes in `onNoMultipleClick`.
     */
    fun initClick() {
        button1?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                initBarStyle(1)
            }
        })

        button2?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                initBarStyle(2)
            }
        })

        button3?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                initBarStyle(3)
            }
        })

        button4?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                initBarStyle(4)
            }
        })
    }

    /**
     * Can also be called directly to select a tab in code, and that path fires the callback just
     * as a tap does.
     */
    fun initBarStyle(index: Int) {
        name1?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name3?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name4?.setTextColor(ContextCompat.getColor(context, R.color.black1))

        // Everything is reset first so the previous selection never stays highlighted.
        bg1?.visibility = View.GONE
        bg2?.visibility = View.GONE
        bg3?.visibility = View.GONE
        bg4?.visibility = View.GONE

        // An index outside 1 to 4 leaves all tabs reset with none highlighted, yet the callback
        // still gets that index.
        when (index) {
            1 -> {
                name1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg1?.visibility = View.VISIBLE
            }
            2 -> {
                name2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg2?.visibility = View.VISIBLE
            }
            3 -> {
                name3?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg3?.visibility = View.VISIBLE
            }
            4 -> {
                name4?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg4?.visibility = View.VISIBLE
            }
        }

        // The callback runs after the styling, so the listener sees the new selection already
        // drawn.
        hospitalMainHeadTabBarViewCallback?.onClickCallback(index)
    }
}

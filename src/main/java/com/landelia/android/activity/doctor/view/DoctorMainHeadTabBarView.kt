/*
 * Runs a three-tab header bar. initView finds each tab's button, label and underline view, then
 * attaches the click listeners. Every tap goes through initBarStyle, which restyles all three tabs
 * so that only the chosen one is highlighted and then reports its index to the callback. No tab is
 * highlighted until initBarStyle is called, either by a tap or directly by the owner.
 */
package com.landelia.android.activity.doctor.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

/**
 * 首页Tab选择样式设置
 */
class DoctorMainHeadTabBarView constructor(context: Context) {

    val context: Context

    val layoutInflater: LayoutInflater

    val view: View

    var button1: LinearLayout? = null
    var name1: TextView? = null
    var bg1: View? = null

    var button2: LinearLayout? = null
    var name2: TextView? = null
    var bg2: View? = null

    var button3: LinearLayout? = null
    var name3: TextView? = null
    var bg3: View? = null

    init {
        this.context = context
        this.layoutInflater = LayoutInflater.from(context)
        this.view = layoutInflater.inflate(R.layout.view_doctor_main_tab_bar, null)
    }

    /**
     * Does nothing; the tab state changes only through initBarStyle.
     */
    fun initData() {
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
        // Listeners are attached only after the views are found, because calling initClick while
        // the buttons are still null attaches nothing.
        initClick()
    }

    fun initClick() {
        // Each button passes its own fixed index, from 1 to 3, to initBarStyle.
        button1?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                initBarStyle(1)
            }
        })

        button2?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                initBarStyle(2)
            }
        })

        button3?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                initBarStyle(3)
            }
        })
    }

    /**
     * All three tabs are first reset to black1 text with a hidden underline, and then only the tab
     * at index is marked. For example, index 2 turns name2 red1 and shows bg2, while tabs 1 and 3
     * stay reset. Any index outside 1 to 3 leaves every tab reset but still fires the callback.
     */
    fun initBarStyle(index: Int) {
        name1?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name3?.setTextColor(ContextCompat.getColor(context, R.color.black1))

        bg1?.visibility = View.GONE
        bg2?.visibility = View.GONE
        bg3?.visibility = View.GONE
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
        }
        // This fires on every call, including a tap on the tab that is already selected and a
        // direct call from code, so the receiver may get the same index twice in a row.
        doctorMainHeadTabBarViewCallback?.onClickCallback(index)
    }


    /**
     * With no callback set, a tap changes only the tab styling.
     */
    var doctorMainHeadTabBarViewCallback: DoctorMainHeadTabBarViewCallback? = null

    interface DoctorMainHeadTabBarViewCallback {
        fun onClickCallback(index: Int)
    }
}

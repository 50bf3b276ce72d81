/*
 * Builds a two-tab header from an inflated layout; tapping either tab restyles both tabs and
 * reports the chosen index. initView must run first, because it looks up the tab views, which stay
 * null until then, and then wires the clicks. Before initView, initClick does nothing and
 * initBarStyle only fires the callback. initBarStyle can also be called directly to select a tab
 * in code.
 */
package com.landelia.android.activity.consultDiagnose.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

/**
 * 会诊tabBar
 */
class ConsultDiagnoseMainHeadTabBarView {
    val context: Context
    val view: View
    var button1: LinearLayout? = null
    var name1: TextView? = null
    var bg1: View? = null
    var button2: LinearLayout? = null
    var name2: TextView? = null
    var bg2: View? = null

    val layoutInflater: LayoutInflater

    constructor(context: Context) {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.view_consult_diagnose_main_tab_bar, null)
    }

    interface ConsultDiagnoseMainHeadTabBarViewCallback {
        fun onClickCallback(index: Int)
    }

    /**
     * While null, tab changes restyle the views but report nothing.
     */
    var consultDiagnoseMainHeadTabBarViewCallback: ConsultDiagnoseMainHeadTabBarViewCallback? = null

    fun initView() {
        button1 = view.findViewById(R.id.button1)
        name1 = view.findViewById(R.id.name1)
        bg1 = view.findViewById(R.id.bg1)
        button2 = view.findViewById(R.id.button2)
        name2 = view.findViewById(R.id.name2)
        bg2 = view.findViewById(R.id.bg2)
        initClick()
    }

    fun initClick() {
        // Clicks go through NoMultipleClickListener and reach initBarStyle via onNoMultipleClick.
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
    }

    fun initData() {

    }

    /**
     * Resets both tabs to black1, 16 sp, normal weight and hidden indicator, then highlights the
     * chosen one in red1, 18 sp bold with its indicator shown. For example, index 2 leaves tab 1
     * plain; any other index leaves both plain and still reports it.
     */
    fun initBarStyle(index: Int) {
        // 初始化
        name1?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name1?.setTextSize(16f)
        name2?.setTextSize(16f)
        name1?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        name2?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        bg1?.visibility = View.INVISIBLE
        bg2?.visibility = View.INVISIBLE
        when (index) {
            1 -> {
                name1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                name1?.setTextSize(18f)
                name1?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                bg1?.visibility = View.VISIBLE
            }
            2 -> {
                name2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                name2?.setTextSize(18f)
                name2?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                bg2?.visibility = View.VISIBLE
            }
        }

        // Reported on every call, even when that tab was already selected.
        consultDiagnoseMainHeadTabBarViewCallback?.onClickCallback(index)
    }

}

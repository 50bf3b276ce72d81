/*
 * Builds a two-tab bar from view_store_evaluate_list_tab_bar, highlights the tapped tab and
 * reports its index to a callback. The layout is inflated when the object is created. initView
 * must be called afterwards to look up the buttons and texts and attach the click listeners. Until
 * then the nullable fields stay null and taps do nothing.
 */
package com.landelia.android.activity.storeEvaluate.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

class StoreEvaluateListTabBarView(context: Context) {

    val view: View
    var button1: LinearLayout? = null
    var text1: TextView? = null
    var button2: LinearLayout? = null
    var text2: TextView? = null
    var storeEvaluateListTabBarViewCallback: StoreEvaluateListTabBarViewCallback? = null
    val context:Context
    val layoutInflater:LayoutInflater

    interface StoreEvaluateListTabBarViewCallback {
        fun onClickCallback(index:Int)
    }

    init {
        this.context = context
        this.layoutInflater       = LayoutInflater.from(context)
        this.view = layoutInflater.inflate(R.layout.view_store_evaluate_list_tab_bar,null)
    }

    fun initData() {

    }

    fun initView() {
        button1 = view.findViewById(R.id.button1)
        text1 = view.findViewById(R.id.text1)
        button2 = view.findViewById(R.id.button2)
        text2 = view.findViewById(R.id.text2)
        initClick()
    }


    /**
     * 按钮点击事件
     */
    fun initClick() {
        // Tabs are numbered from 1, so button1 selects index 1 and button2 selects index 2.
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
    }

    /**
     * 设置按钮样式
     */
    fun initBarStyle(index:Int) {

        // Both tabs are reset to normal weight and black2 first, so only the chosen tab ends up
        // bold in red1. An index other than 1 or 2 leaves both tabs unselected but is still
        // reported.
        text1?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text2?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

        text1?.setTextColor(ContextCompat.getColor(context,R.color.black2))
        text2?.setTextColor(ContextCompat.getColor(context,R.color.black2))

        when(index) {
            1 -> {
                text1?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                text1?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            2 -> {
                text2?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                text2?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
        // The callback fires on every call, including a repeat tap on the current tab and direct
        // calls from outside this class.
        storeEvaluateListTabBarViewCallback?.onClickCallback(index)
    }
}

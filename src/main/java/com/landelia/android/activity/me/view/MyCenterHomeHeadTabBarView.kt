/*
 * Two-tab header bar that inflates its own layout, marks the selected tab with red text and a
 * visible background view, and reports the choice through an optional callback. initView must run
 * before setTitleCountText or initBarStyle has any visible effect, because the label and indicator
 * fields are filled only there.
 */
package com.landelia.android.activity.me.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.utils.CommonUtils

class MyCenterHomeHeadTabBarView {

    val context : Context
    val layoutInflater: LayoutInflater
    val view : View

    var button1 : LinearLayout ?=null
    var button2 : LinearLayout ?=null
    var name1 : TextView ?=null
    var name2 : TextView ?=null
    var bg1 : View ?=null
    var bg2 : View ?=null

    var myCenterHomeHeadTabBarViewCallback : MyCenterHomeHeadTabBarViewCallback ?=null

    constructor(context : Context) {
        this.context=context
        layoutInflater = LayoutInflater.from(context)
        // The layout is inflated without a parent; the caller must add view to a container before
        // it shows.
        view = layoutInflater.inflate(R.layout.view_my_center_home_tab_bar, null)
    }

    fun initView() {
        button1 = view.findViewById(R.id.button1)
        name1 = view.findViewById(R.id.name1)
        bg1 = view.findViewById(R.id.bg1)
        button2 = view.findViewById(R.id.button2)
        name2 = view.findViewById(R.id.name2)
        bg2 = view.findViewById(R.id.bg2)

        initClick()
    }

    //设置标签上的数量
    fun setTitleCountText(count1 : Int,count2 : Int) {
        // Each label is rebuilt in full on every call: a fixed tab title followed by the count as
        // formatted by CommonUtils.getCountStyle1. Before initView, the call does nothing.
        name1?.setText("问答 "+ CommonUtils.getCountStyle1(count1))
        name2?.setText("评价 "+ CommonUtils.getCountStyle1(count2))
    }

    fun initClick() {
        button1?.setOnClickListener {initBarStyle(1) }
        button2?.setOnClickListener { initBarStyle(2) }
    }

    /**
     * Hides both indicator views and resets both names to black1 before showing the chosen tab's
     * indicator and red1 text. Any index other than 1 or 2 leaves both tabs unselected but still
     * notifies the callback.
     */
    fun initBarStyle(index : Int) {
        name1?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context, R.color.black1))

        bg1?.setVisibility(View.GONE)
        bg2?.setVisibility(View.GONE)

        when(index) {
            1 -> {
                name1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg1?.setVisibility(View.VISIBLE)
            }
            2 -> {
                name2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg2?.setVisibility(View.VISIBLE)
            }
        }

        // Called on every selection, including repeated taps on the current tab and direct calls
        // from code.
        myCenterHomeHeadTabBarViewCallback?.onClickCallback(index)
    }

    public fun initData() {


    }


    //回调接口
    public interface MyCenterHomeHeadTabBarViewCallback {
        public fun onClickCallback(index : Int)
    }

}

/*
 * Builds a three-tab header bar from an inflated layout, highlights the selected tab and reports
 * each selection through an optional callback. The constructor only inflates the layout, so the
 * caller must attach view to a container and then call initView. initView looks up the buttons and
 * labels and wires their clicks. Selecting a tab, either by a click or by calling initBarStyle
 * directly, restyles all three labels and then notifies the callback.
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

class MyAttentionHeadTabBarView {

    val context : Context
    val layoutInflater: LayoutInflater
    val view : View

    /**
     * These stay null until initView runs. Every use goes through a safe call, so styling before
     * initView only fires the callback.
     */
    var button1 : LinearLayout ?=null
    var button2 : LinearLayout ?=null
    var button3 : LinearLayout ?=null
    var text1 : TextView ?=null
    var text2 : TextView ?=null
    var text3 : TextView ?=null

    /**
     * Set by the owner to learn the selected index, which clicks always give as 1 to 3; it may be
     * left null.
     */
    var myAttentionHeadTabBarViewCallback : MyAttentionHeadTabBarViewCallback ?=null

    constructor(context : Context) {
        this.context=context
        layoutInflater = LayoutInflater.from(context)
        // The layout is inflated without a parent, so the root's layout params take effect only
        // once the caller adds view to a container.
        view = layoutInflater.inflate(R.layout.view_my_attention_tab_bar, null)
    }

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
        button1?.setOnClickListener { initBarStyle(1) }
        button2?.setOnClickListener { initBarStyle(2) }
        button3?.setOnClickListener { initBarStyle(3)}
    }

    /**
     * Resets every label to normal weight and black2 first, so the previous selection is cleared,
     * then marks the chosen label bold red1. For example, index 2 leaves tabs 1 and 3 plain. An
     * index outside 1 to 3 leaves every tab plain but still reaches the callback.
     */
    fun initBarStyle(index : Int) {
        text1?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        text2?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        text3?.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        text1?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text2?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text3?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        when(index) {
            1 -> {
                text1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text1?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
            2 -> {
                text2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text2?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
            3 -> {
                text3?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                text3?.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            }
        }

        // Fires on every call, including re-selecting the current tab and programmatic calls, not
        // only on user clicks.
        myAttentionHeadTabBarViewCallback?.onClickCallback(index)
    }

    public fun initData() {


    }


    //回调接口
    public interface MyAttentionHeadTabBarViewCallback {
        public fun onClickCallback(index : Int)
    }

}

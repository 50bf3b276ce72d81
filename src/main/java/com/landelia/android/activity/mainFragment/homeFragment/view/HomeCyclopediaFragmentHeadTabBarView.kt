/*
 * Inflates a three-tab header bar, looks up each tab's container and label, and restyles the
 * labels when a tab is clicked so that only the chosen one is red and bold. The selected index, 1
 * to 3, is then passed to the registered callback. initView must be called after construction;
 * until then the six view fields are null and every null-safe call on them does nothing. Selection
 * is not stored anywhere; the only record of it is the label styling.
 */
package com.landelia.android.activity.mainFragment.homeFragment.view

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R

/**
 * 百科页面头部的tab切换组件
 */
class HomeCyclopediaFragmentHeadTabBarView(val context: Context) {

    /**
     * Nullable on purpose: with no callback set, a click still restyles the labels but nobody is
     * told.
     */
    private var homeCyclopediaFragmentHeadTabBarViewCallback: HomeCyclopediaFragmentHeadTabBarViewCallback? = null

    val layoutInflater = LayoutInflater.from(context)

    /**
     * Inflated at construction with a null root, so the caller must attach this view to a parent
     * itself.
     */
    val view: View = layoutInflater.inflate(R.layout.view_home_cyclopedia_fragment_head_tab_bar, null)

    interface HomeCyclopediaFragmentHeadTabBarViewCallback {
        /**
         * 点击tab的小标题的回调
         */
        fun onClickCallback(i: Int)
    }

    /**
     * 获取tab点击回调
     */
    fun getHomeCyclopediaFragmentHeadTabBarViewCallback(): HomeCyclopediaFragmentHeadTabBarViewCallback? {
        return homeCyclopediaFragmentHeadTabBarViewCallback
    }

    /**
     * 设置tab点击回调
     */
    fun setHomeCyclopediaFragmentHeadTabBarViewCallback(homeCyclopediaFragmentHeadTabBarViewCallback: HomeCyclopediaFragmentHeadTabBarViewCallback?) {
        this@HomeCyclopediaFragmentHeadTabBarView.homeCyclopediaFragmentHeadTabBarViewCallback =
            homeCyclopediaFragmentHeadTabBarViewCallback
    }

    /**
     * Stay null until initView looks them up. A setter called after initView swaps the field but
     * leaves the click listener on the old view.
     */
    private var button1: LinearLayout? = null
    private var text1: TextView? = null
    private var button2: LinearLayout? = null
    private var text2: TextView? = null
    private var button3: LinearLayout? = null
    private var text3: TextView? = null

    fun getButton1(): LinearLayout? {
        return button1
    }

    fun setButton1(button1: LinearLayout?) {
        this@HomeCyclopediaFragmentHeadTabBarView.button1 = button1
    }

    fun getText1(): TextView? {
        return text1
    }

    fun setText1(text1: TextView?) {
        this@HomeCyclopediaFragmentHeadTabBarView.text1 = text1
    }

    fun getButton2(): LinearLayout? {
        return button2
    }

    fun setButton2(button2: LinearLayout?) {
        this@HomeCyclopediaFragmentHeadTabBarView.button2 = button2
    }

    fun getText2(): TextView? {
        return text2
    }

    fun setText2(text2: TextView?) {
        this@HomeCyclopediaFragmentHeadTabBarView.text2 = text2
    }

    fun getButton3(): LinearLayout? {
        return button3
    }

    fun setButton3(button3: LinearLayout?) {
        this@HomeCyclopediaFragmentHeadTabBarView.button3 = button3
    }

    fun getText3(): TextView? {
        return text3
    }

    fun setText3(text3: TextView?) {
        this@HomeCyclopediaFragmentHeadTabBarView.text3 = text3
    }

    fun initData() {
    }

    /**
     * Every lookup must finish before initClick runs, because initClick attaches listeners only to
     * views that are already found.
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

    /**
     * Each listener passes its own fixed index. Clicking a tab that is already selected restyles
     * the bar and fires the callback again.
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
    }

    /**
     * Resets all three labels to normal black2, then highlights only p. For example, p = 2 leaves
     * text1 and text3 normal, makes text2 bold red1, and calls back with 2. A p outside 1..3
     * highlights nothing but is still passed to the callback.
     */
    fun initBarStyle(p: Int) {
        text1?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text2?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        text3?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)

        text1?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text2?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        text3?.setTextColor(ContextCompat.getColor(context, R.color.black2))

        when (p) {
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
        // Runs after the styling, so the callback sees the labels already updated.
        homeCyclopediaFragmentHeadTabBarViewCallback?.onClickCallback(p)
    }
}

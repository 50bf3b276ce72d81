/*
 * Builds a four-tab header bar from an inflated layout and reports taps to a listener by tab
 * number. The constructor only inflates the layout. initView must then be called to look up each
 * tab's container, label and indicator view, and it attaches the click listeners through
 * initClick. Tabs are numbered 1 to 4 in both directions: a tap sends its number to the callback,
 * and initBarStyle takes the same number to recolor the labels and show one indicator.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R

class StoreDetailsHeadTabBarView(context: Context) {
    private val layoutInflater: LayoutInflater
    private val view: View
    /**
     * The twelve tab view fields stay null until initView runs. Every use goes through ?., so a
     * call made before initView, or an id missing from the layout, does nothing instead of
     * throwing.
     */
    private var button1: LinearLayout? = null
    private var name1: TextView? = null
    private var bg1: View? = null
    private var button2: LinearLayout? = null
    private var name2: TextView? = null
    private var bg2: View? = null
    private var button3: LinearLayout? = null
    private var name3: TextView? = null
    private var bg3: View? = null
    private var button4: LinearLayout? = null
    private var name4: TextView? = null
    private var bg4: View? = null
    private val context: Context
    /**
     * Read at tap time rather than captured by initClick, so the listener can be set or replaced
     * before or after initView.
     */
    private var storeDetailsHeadTabBarViewCallback: StoreDetailsHeadTabBarViewCallback? = null


    interface StoreDetailsHeadTabBarViewCallback {
        /**
         * index is 1-based: 1 for button1 through 4 for button4, the same numbering initBarStyle
         * accepts.
         */
        fun onClickCallback(index: Int)
    }

    init {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        // Inflated with a null root, so the view is attached nowhere; the caller has to add
        // getView() to its own parent.
        view = layoutInflater.inflate(R.layout.view_store_details_head_view2, null)
    }

    fun getContext(): Context {
        return context
    }

    fun getStoreDetailsHeadTabBarViewCallback(): StoreDetailsHeadTabBarViewCallback? {
        return storeDetailsHeadTabBarViewCallback
    }

    fun setStoreDetailsHeadTabBarViewCallback(storeDetailsHeadTabBarViewCallback: StoreDetailsHeadTabBarViewCallback?) {
        this.storeDetailsHeadTabBarViewCallback = storeDetailsHeadTabBarViewCallback
    }

    fun getLayoutInflater(): LayoutInflater {
        return layoutInflater
    }

    fun getView(): View {
        return view
    }

    fun getButton1(): LinearLayout? {
        return button1
    }

    fun setButton1(button1: LinearLayout?) {
        this.button1 = button1
    }

    fun getName1(): TextView? {
        return name1
    }

    fun setName1(name1: TextView?) {
        this.name1 = name1
    }

    fun getBg1(): View? {
        return bg1
    }

    fun setBg1(bg1: View?) {
        this.bg1 = bg1
    }

    fun getButton2(): LinearLayout? {
        return button2
    }

    fun setButton2(button2: LinearLayout?) {
        this.button2 = button2
    }

    fun getName2(): TextView? {
        return name2
    }

    fun setName2(name2: TextView?) {
        this.name2 = name2
    }

    fun getBg2(): View? {
        return bg2
    }

    fun setBg2(bg2: View?) {
        this.bg2 = bg2
    }

    fun getButton3(): LinearLayout? {
        return button3
    }

    fun setButton3(button3: LinearLayout?) {
        this.button3 = button3
    }

    fun getName3(): TextView? {
        return name3
    }

    fun setName3(name3: TextView?) {
        this.name3 = name3
    }

    fun getBg3(): View? {
        return bg3
    }

    fun setBg3(bg3: View?) {
        this.bg3 = bg3
    }

    fun getButton4(): LinearLayout? {
        return button4
    }

    fun setButton4(button4: LinearLayout?) {
        this.button4 = button4
    }

    fun getName4(): TextView? {
        return name4
    }

    fun setName4(name4: TextView?) {
        this.name4 = name4
    }

    fun getBg4(): View? {
        return bg4
    }

    fun setBg4(bg4: View?) {
        this.bg4 = bg4
    }

    /**
     * Must run once before initBarStyle or any tap handling. It fills all twelve nullable view
     * fields from the inflated layout and then wires the clicks, so initClick needs no separate
     * call.
     */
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
        initClick()
    }

    fun initData() {

    }

    /**
     * Each listener only forwards its fixed tab number and does not restyle the bar, so the
     * highlight moves only when initBarStyle is called.
     */
    fun initClick() {
        button1?.setOnClickListener {
            storeDetailsHeadTabBarViewCallback?.onClickCallback(1)
        }
        button2?.setOnClickListener {
            storeDetailsHeadTabBarViewCallback?.onClickCallback(2)
        }
        button3?.setOnClickListener {
            storeDetailsHeadTabBarViewCallback?.onClickCallback(3)
        }
        button4?.setOnClickListener {
            storeDetailsHeadTabBarViewCallback?.onClickCallback(4)
        }
    }

    /**
     * Resets all four tabs before highlighting one, so a previous selection never lingers.
     * Example: initBarStyle(3) leaves name1, name2 and name4 in black1 with their indicators GONE,
     * and turns name3 red1 with bg3 VISIBLE. An index outside 1..4, such as 0, leaves every tab
     * unhighlighted.
     */
    fun initBarStyle(index: Int) {
        name1?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name3?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name4?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        bg1?.visibility = View.GONE
        bg2?.visibility = View.GONE
        bg3?.visibility = View.GONE
        bg4?.visibility = View.GONE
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
    }
}

/*
 * Inflates a four-tab bar in which at most one tab is highlighted in red with its underline shown,
 * and reports the chosen tab index to a callback. initView() finds the button, label and underline
 * views and then wires the clicks. initBarStyle() resets every tab to black with its underline
 * gone, then highlights the chosen one. Calling it from code therefore selects a tab the same way
 * a tap does. Set the callback before the first selection, because a null callback drops the
 * notification.
 */
package com.landelia.android.activity.store.view.sotreSecondLevel

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R

class StoreSecondLevelClassifyHeadTabBarView {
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
    var button4: LinearLayout? = null
    var name4: TextView? = null
    var bg4: View? = null

    /**
     * Receives the 1-based tab index after the styles change; it may be null.
     */
    var storeSecondLevelClassifyHeadTabBarViewCallback: StoreSecondLevelClassifyHeadTabBarViewCallback? =
        null

    val context: Context
    constructor(context: Context) {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        // Inflated with a null parent and not attached, so the caller adds view to a layout.
        @SuppressLint("InflateParams")
        view = layoutInflater.inflate(
            R.layout.view_store_tab_bar,
            null,
            false
        )
    }


    /*初始化controls*/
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
        // Clicks are wired here because the button fields are only non-null after the lookups
        // above.
        initClick()
    }

    /**
     * Public, but calling it before initView() sets no listeners, because every button is still
     * null.
     */
    fun initClick(){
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
    }

    /**
     * An index outside 1 to 4 leaves all tabs black with no underline, and the callback still
     * receives that index.
     */
    fun initBarStyle(index:Int){
        name1?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        name3?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        name4?.setTextColor(ContextCompat.getColor(context,R.color.black1))
        bg1?.visibility = View.GONE
        bg2?.visibility = View.GONE
        bg3?.visibility = View.GONE
        bg4?.visibility = View.GONE

        when(index){
            1->{
                name1?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg1?.visibility = View.VISIBLE
            }
            2->{
                name2?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg2?.visibility = View.VISIBLE
            }
            3->{
                name3?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg3?.visibility = View.VISIBLE
            }
            4->{
                name4?.setTextColor(ContextCompat.getColor(context,R.color.red1))
                bg4?.visibility = View.VISIBLE
            }
        }
        // Runs after the restyle, so the listener sees the new selection already applied; tapping
        // button3, for example, passes 3.
        storeSecondLevelClassifyHeadTabBarViewCallback?.onClickCallback(index)
    }

    /*初始化数据*/
    fun initData() {

    }

    /**
     * 回调方法
     */
    interface StoreSecondLevelClassifyHeadTabBarViewCallback {
        fun onClickCallback(index:Int)
    }
}

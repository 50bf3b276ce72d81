/*
 * Builds a four-tab header and keeps at most one tab highlighted after a selection. The
 * constructor inflates the layout. initView then looks up each tab's container, label and
 * indicator bar and wires their clicks, so it must run before any tap can work. Every tap, and any
 * direct call to initBarStyle, first resets all four tabs and then highlights the chosen one. Only
 * after that does it tell the owner which index was picked.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R

class StoreHeadTabBarView(val context: Context){

    interface StoreHeadTabBarViewCallback {
        fun onClickCallback(index: Int)
    }

    val view: View
    val layoutInflater: LayoutInflater
    /**
     * This callback receives the 1-based tab index after the highlight changes; while it is null,
     * taps still restyle the tabs.
     */
    var storeHeadTabBarViewCallback: StoreHeadTabBarViewCallback? = null

    //按鈕
    var button1: LinearLayout? = null
    var button2: LinearLayout? = null
    var button3: LinearLayout? = null
    var button4: LinearLayout? = null

    //文字
    var name1: TextView? = null
    var name2: TextView? = null
    var name3: TextView? = null
    var name4: TextView? = null

    //指示條
    var bg1: View? = null
    var bg2: View? = null
    var bg3: View? = null
    var bg4: View? = null

    init {
        layoutInflater = LayoutInflater.from(context)
        // No parent is passed to the inflater, so the caller adds view to its own container.
        view = layoutInflater.inflate(R.layout.view_store_tab_bar, null)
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
        initClick()
    }

    /**
     * Each listener passes a fixed 1-based index, from button1 giving 1 through button4 giving 4.
     */
    fun initClick(){
        button1?.setOnClickListener{
            initBarStyle(1)
        }
        button2?.setOnClickListener{
            initBarStyle(2)
        }
        button3?.setOnClickListener{
            initBarStyle(3)
        }
        button4?.setOnClickListener{
            initBarStyle(4)
        }
    }

    /**
     * Resetting all four tabs first means the previous selection never needs tracking. For index
     * 3, all labels turn black1 and all bars become GONE; then name3 turns red1, bg3 becomes
     * VISIBLE and onClickCallback(3) fires. An index outside 1 to 4 leaves every tab unselected
     * but still reaches the callback.
     */
    fun initBarStyle(index: Int){
        name1?.setTextColor(
            ContextCompat.getColor(
                context, R.color.black1
            )
        )
        name2?.setTextColor(
            ContextCompat.getColor(
                context, R.color.black1
            )
        )
        name3?.setTextColor(
            ContextCompat.getColor(
                context, R.color.black1
            )
        )
        name4?.setTextColor(
            ContextCompat.getColor(
                context, R.color.black1
            )
        )
        bg1?.visibility = View.GONE
        bg2?.visibility = View.GONE
        bg3?.visibility = View.GONE
        bg4?.visibility = View.GONE

        when(index){
            1 -> {
                name1?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.red1
                    )
                )
                bg1?.visibility = View.VISIBLE
            }
            2 -> {
                name2?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.red1
                    )
                )
                bg2?.visibility = View.VISIBLE
            }
            3 -> {
                name3?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.red1
                    )
                )
                bg3?.visibility = View.VISIBLE
            }
            4 -> {
                name4?.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.red1
                    )
                )
                bg4?.visibility = View.VISIBLE
            }
        }
        // The callback fires on every call, including a tap on the tab that is already selected.
        storeHeadTabBarViewCallback?.onClickCallback(index)
    }

    fun initData(){

    }
}

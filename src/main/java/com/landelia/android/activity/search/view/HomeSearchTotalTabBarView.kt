/*
 * Builds a six-slot tab bar from an inflated layout and highlights the clicked slot. A caller must
 * run initView, which looks up each slot's button, label and marker and then wires the clicks.
 * Until then every view field is null, so the safe calls make clicks and styling do nothing. Each
 * click goes through initBarStyle, which restyles the bar and then reports the 1-based slot index
 * to the callback.
 */
package com.landelia.android.activity.search.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R

class HomeSearchTotalTabBarView(val context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with no parent, so the root's layout params are not applied here; the caller
     * attaches this view where the bar is shown.
     */
    val view: View = layoutInflater.inflate(R.layout.view_home_search_total_tab_bar, null)
    /**
     * Read at click time, so it may be set before or after initView; while it is null, clicks
     * still restyle the bar but report nothing.
     */
    var homeSearchTotalTabBarViewCallback:HomeSearchTotalTabBarViewCallback? = null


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
    var button5: LinearLayout? = null
    var name5: TextView? = null
    var bg5: View? = null
    var button6: LinearLayout? = null
    var name6: TextView? = null
    var bg6: View? = null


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

        button4 = view.findViewById(R.id.button4)
        name4 = view.findViewById(R.id.name4)
        bg4 = view.findViewById(R.id.bg4)

        button5 = view.findViewById(R.id.button5)
        name5 = view.findViewById(R.id.name5)
        bg5 = view.findViewById(R.id.bg5)

        button6 = view.findViewById(R.id.button6)
        name6 = view.findViewById(R.id.name6)
        bg6 = view.findViewById(R.id.bg6)

        // Listeners are attached only after all six slots are looked up; run earlier, initClick
        // would find null buttons and attach nothing.
        initClick()
    }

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
        button4?.setOnClickListener {
            initBarStyle(4)
        }
        button5?.setOnClickListener {
            initBarStyle(5)
        }
        button6?.setOnClickListener {
            initBarStyle(6)
        }
    }

    /**
     * Resets all slots to black1 with hidden markers, then marks only the chosen slot in red1 with
     * its marker shown, so the old selection is cleared without being tracked. For example,
     * clicking button3 after button5 turns name5 back to black1, hides bg5, colours name3 red1,
     * shows bg3 and reports 3. An index outside 1 to 6 leaves no slot selected but is still
     * reported.
     */
    fun initBarStyle(index: Int) {
        name1?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name3?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name4?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name5?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name6?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        bg1?.setVisibility(View.GONE)
        bg2?.setVisibility(View.GONE)
        bg3?.setVisibility(View.GONE)
        bg4?.setVisibility(View.GONE)
        bg5?.setVisibility(View.GONE)
        bg6?.setVisibility(View.GONE)
        when(index){
            1->{
                name1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg1?.setVisibility(View.VISIBLE)
            }
            2->{
                name2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg2?.setVisibility(View.VISIBLE)
            }
            3->{
                name3?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg3?.setVisibility(View.VISIBLE)
            }
            4->{
                name4?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg4?.setVisibility(View.VISIBLE)
            }
            5->{
                name5?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg5?.setVisibility(View.VISIBLE)
            }
            6->{
                name6?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                bg6?.setVisibility(View.VISIBLE)
            }
        }
        // Fires after styling, so the listener sees the bar already showing the new selection.
        homeSearchTotalTabBarViewCallback?.onClickCallback(index)
    }

    interface HomeSearchTotalTabBarViewCallback {
        fun onClickCallback(index:Int)
    }

}

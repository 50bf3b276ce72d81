package com.landelia.android.activity.message.view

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
 * 系统消息tabBar：1活动通知，2系统通知，各带未读数
 * initView() must run before the other calls.
 */
class SystematicHeadTabBarView(val context: Context) {

    interface SystematicHeadTabBarViewCallback {
        fun onClickCallback(index: Int)
    }

    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.view_systematic_head_tab_bar, null)
    private var button1: LinearLayout? = null
    private var name1: TextView? = null
    private var count1: TextView? = null
    private var bg1: View? = null
    private var button2: LinearLayout? = null
    private var name2: TextView? = null
    private var count2: TextView? = null
    private var bg2: View? = null

    private var systematicHeadTabBarViewCallback: SystematicHeadTabBarViewCallback? = null

    fun getView(): View {
        return rootView
    }

    fun setSystematicHeadTabBarViewCallback(callback: SystematicHeadTabBarViewCallback?) {
        systematicHeadTabBarViewCallback = callback
    }

    fun initView() {
        button1 = rootView.findViewById(R.id.button1)
        name1 = rootView.findViewById(R.id.name1)
        count1 = rootView.findViewById(R.id.count1)
        bg1 = rootView.findViewById(R.id.bg1)
        button2 = rootView.findViewById(R.id.button2)
        name2 = rootView.findViewById(R.id.name2)
        count2 = rootView.findViewById(R.id.count2)
        bg2 = rootView.findViewById(R.id.bg2)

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

    /**
     * Highlights tab index (1 or 2) and reports it to the callback.
     */
    fun initBarStyle(index: Int) {
        name1?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name2?.setTextColor(ContextCompat.getColor(context, R.color.black1))
        name1?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        name2?.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        bg1?.visibility = View.INVISIBLE
        bg2?.visibility = View.INVISIBLE
        when (index) {
            1 -> {
                name1?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                name1?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                bg1?.visibility = View.VISIBLE
            }
            2 -> {
                name2?.setTextColor(ContextCompat.getColor(context, R.color.red1))
                name2?.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                bg2?.visibility = View.VISIBLE
            }
        }
        systematicHeadTabBarViewCallback?.onClickCallback(index)
    }

    fun setUnreadCount1(count: Int) {
        showCount(count1, count)
    }

    fun setUnreadCount2(count: Int) {
        showCount(count2, count)
    }

    private fun showCount(countView: TextView?, count: Int) {
        if (count > 0) {
            countView?.visibility = View.VISIBLE
            countView?.text = if (count > 99) "99+" else count.toString()
        } else {
            countView?.visibility = View.GONE
        }
    }
}

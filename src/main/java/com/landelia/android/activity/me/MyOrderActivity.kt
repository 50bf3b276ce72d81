/*
 * Shows a five-page order list: a swipeable ViewPager of MyOrderFragment pages sits under a custom
 * tab bar, and the two are kept in step. The launcher passes a starting page in the "type" extra.
 * initData opens that page and styles its tab. After that, tab taps move the pager and page
 * changes restyle the tab bar. Tab indices start at 1 and pager positions at 0, so every crossing
 * between them adds or subtracts one.
 */
package com.landelia.android.activity.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.me.fragment.MyOrderFragment
import com.landelia.android.activity.me.view.MyOrderHeadTabBarView
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_my_order.*

class MyOrderActivity: BaseActivity(), ViewPager.OnPageChangeListener {

    var myOrderHeadTabBarView: MyOrderHeadTabBarView? = null

    var myOrderFragmentAll:MyOrderFragment? = null
    var myOrderFragmentNotPay:MyOrderFragment? = null
    var myOrderFragmentNotUse:MyOrderFragment? = null
    var myOrderFragmentNotEvaluate:MyOrderFragment? = null
    var myOrderFragmentCancel:MyOrderFragment? = null

    // Maps pager positions 0 to 4 to their fragments; PageAdapter gets map.size as its page count
    // along with the map itself.
    val map: HashMap<Int, Fragment> = HashMap<Int, Fragment>()


    companion object {
        fun Start(activity: Context?) {
            Start(activity, 0)
        }
        // type is the pager position to open on, 0 to 4; when activity is null the intent is built
        // but nothing is started.
        fun Start(activity: Context?,type:Int) {
            val intent = Intent(activity, MyOrderActivity::class.java)
            intent.putExtra("type", type)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_order)
    }

    override fun initView() {
        titleText.text = "我的订单"

        viewPager.setNoScroll(false)

        myOrderHeadTabBarView = MyOrderHeadTabBarView(context)
        myOrderHeadTabBarView?.initView()
        myOrderHeadTabBarView?.initData()
        tabHeadView.addView(myOrderHeadTabBarView?.view)

        // The value given to newInstance is separate from the pager position the fragment is
        // stored under, e.g. position 3 is created with 21.
        myOrderFragmentAll = MyOrderFragment.newInstance(0)
        myOrderFragmentNotPay = MyOrderFragment.newInstance(1)
        myOrderFragmentNotUse = MyOrderFragment.newInstance(2)
        myOrderFragmentNotEvaluate = MyOrderFragment.newInstance(21)
        myOrderFragmentCancel = MyOrderFragment.newInstance(4)

        map[0] = myOrderFragmentAll!!
        map[1] = myOrderFragmentNotPay!!
        map[2] = myOrderFragmentNotUse!!
        map[3] = myOrderFragmentNotEvaluate!!
        map[4] = myOrderFragmentCancel!!

        // A limit equal to the page count keeps all five fragments alive, so switching tabs does
        // not recreate them.
        viewPager.offscreenPageLimit = map.size
        viewPager.adapter = PageAdapter(supportFragmentManager, map.size, map)
    }

    override fun initData() {
        val type = intent.getIntExtra("type",0)

        // Tab bar styles are 1-based, pager pages 0-based
        myOrderHeadTabBarView?.initBarStyle(type + 1)

        viewPager.currentItem = type
    }

    override fun initClick() {
        back.setOnClickListener(object: NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View?) {
                finish()
            }
        })

        myOrderHeadTabBarView?.myOrderHeadTabBarViewCallback = (object: MyOrderHeadTabBarView.MyOrderHeadTabBarViewCallback{
            override fun onClickCallback(index: Int) {
                // Tapping tab 3 selects pager position 2, which in turn calls onPageSelected(2)
                // and restyles tab 3.
                viewPager.currentItem = index - 1
            }
        })

        viewPager.addOnPageChangeListener(this)
    }




    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        myOrderHeadTabBarView?.initBarStyle(position + 1)
    }


    // Any exception thrown while detaching the listener is printed and swallowed, so finishing
    // still completes.
    override fun finish() {
        super.finish()
        try {
            viewPager.removeOnPageChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

/*
 * Shows three coupon lists in a ViewPager, each a MyCouponFragment given a "type" argument of 1, 2
 * or 3, with a tab bar header kept in step with the pager. Tab indices are counted from 1 and
 * pager positions from 0: a tab tap moves the pager to index − 1, and a page change restyles the
 * bar with position + 1. When the screen finishes, each fragment's onFinish is called and the page
 * listener is removed.
 */
package com.landelia.android.activity.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.me.fragment.MyCouponFragment
import com.landelia.android.activity.me.view.MyCouponHeadTabBarView
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_my_coupon.*

class MyCouponActivity() : BaseActivity(), ViewPager.OnPageChangeListener {
    companion object {
        fun Start(activity: Context?) {
            // The safe call starts nothing when the context is null.
            val intent = Intent(activity, MyCouponActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_coupon)
    }

    override fun initView() {
        // The tab bar is created here, in initView, so initClick can attach its callback
        // afterwards.
        titleText.text = "我的优惠券"

        myCouponHeadTabBarView = MyCouponHeadTabBarView(context)
        myCouponHeadTabBarView?.initView()
        headView.addView(myCouponHeadTabBarView?.view)


        myCouponFragment1 = MyCouponFragment();
        val args1 = Bundle()
        // The type is stored as a boxed Int through putSerializable, and each fragment reads it
        // back as its own list type.
        args1.putSerializable("type", 1)
        myCouponFragment1?.arguments = args1

        myCouponFragment2 = MyCouponFragment();
        val args2 = Bundle()
        args2.putSerializable("type", 2)
        myCouponFragment2?.arguments = args2

        myCouponFragment3 = MyCouponFragment();
        val args3 = Bundle()
        args3.putSerializable("type", 3)
        myCouponFragment3?.arguments = args3
        // The map keys are pager positions 0 to 2, and PageAdapter receives both the map and its
        // size, which is 3.
        map[0] = myCouponFragment1!!
        map[1] = myCouponFragment2!!
        map[2] = myCouponFragment3!!
        // With a limit of 3, every page stays alive, so switching tabs does not rebuild any
        // fragment.
        viewPager?.offscreenPageLimit = map.size
        viewPager?.adapter = PageAdapter(supportFragmentManager, map.size, map)
    }

    override fun initData() {}

    override fun initClick() {
        back.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(view: View) {
                finish()
            }
        })
        myCouponHeadTabBarView?.myCouponHeadTabBarViewCallback = object : MyCouponHeadTabBarView.MyCouponHeadTabBarViewCallback {
            override fun onClickCallback(index: Int) {
                // For example, tapping tab 1 selects page 0.
                viewPager.currentItem = index - 1
            }
        }
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(position: Int) {
        // For example, when page 2 is shown, the bar is styled for tab 3.
        myCouponHeadTabBarView?.initBarStyle(position+1)
    }

    // super.finish runs first. Errors from the fragments' cleanup or from removing the listener
    // are caught and printed, so they cannot stop the screen from closing.
    override fun finish() {
        super.finish()
        try {
            myCouponFragment1?.onFinish()
            myCouponFragment2?.onFinish()
            myCouponFragment3?.onFinish()
            viewPager.removeOnPageChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 头部的标签
    private var myCouponHeadTabBarView: MyCouponHeadTabBarView? = null

    // These three fields are set once in initView and are also stored in map for the pager.
    var myCouponFragment1: MyCouponFragment? = null

    var myCouponFragment2: MyCouponFragment? = null

    var myCouponFragment3: MyCouponFragment? = null

    val map: HashMap<Int, Fragment> = HashMap()
}

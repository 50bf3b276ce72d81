/*
 * Shows a tab bar header above a pager of three attention-list fragments, each given a different
 * type code. initView builds the header view and the fragments and hands them to the pager.
 * initClick wires the back button, the tab callback and the page listener, but sets the tab
 * callback only if initView has already created the header. Tab clicks move the pager, and page
 * selection restyles the tab bar, so the two stay in step.
 */
package com.landelia.android.activity.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.view.WrapContentHeightViewPager
import com.landelia.android.activity.me.fragment.MyAttentionFragment
import com.landelia.android.activity.me.view.MyAttentionHeadTabBarView
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.util.HashMap

class MyAttentionActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_attention)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "我的关注"

        // The non-null assertion throws if context is still null at this point.
        myAttentionHeadTabBarView = MyAttentionHeadTabBarView(context!!)
        myAttentionHeadTabBarView?.initView()
        myAttentionHeadTabBarView?.initData()
        findViewById<LinearLayout>(R.id.tabHeadView).addView(myAttentionHeadTabBarView?.view)


        // Pager page 0 gets type 2, page 1 gets type 3 and page 2 gets type 1.
        myAttentionAllFragment = MyAttentionFragment().apply {
            setType(2)
        }
        myAttentionDoctorFragment = MyAttentionFragment().apply {
            setType(3)
        }
        myAttentionHospitalFragment = MyAttentionFragment().apply {
            setType(1)
        }
        // Keys are pager positions 0 to 2, so map.size is 3 when it is passed to PageAdapter along
        // with the map.
        map[0] = myAttentionAllFragment!!
        map[1] = myAttentionDoctorFragment!!
        map[2] = myAttentionHospitalFragment!!
        // A limit of 3 keeps up to three pages on each side of the current one, so all three
        // fragments stay created as the user swipes.
        findViewById<WrapContentHeightViewPager>(R.id.viewPager)?.offscreenPageLimit = map.size
        findViewById<WrapContentHeightViewPager>(R.id.viewPager)?.adapter = PageAdapter(
            supportFragmentManager, map.size, map
        )
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener(object :
            NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                finish()
            }
        })

        // Tab indices start at 1, pager pages at 0
        myAttentionHeadTabBarView?.myAttentionHeadTabBarViewCallback = (object :
            MyAttentionHeadTabBarView.MyAttentionHeadTabBarViewCallback {
            override fun onClickCallback(index: Int) {
                // Tapping tab 1 selects page 0, and tapping tab 3 selects page 2.
                findViewById<WrapContentHeightViewPager>(R.id.viewPager)?.setCurrentItem(index - 1)
            }
        })
        findViewById<WrapContentHeightViewPager>(R.id.viewPager)?.addOnPageChangeListener(this)
    }

    override fun initData() {

    }

    var myAttentionHeadTabBarView: MyAttentionHeadTabBarView? = null
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {
        // Adds the offset back, so page 0 styles tab 1. This runs for swipes as well as for tab
        // taps.
        myAttentionHeadTabBarView?.initBarStyle(position + 1)
    }

    var myAttentionAllFragment: MyAttentionFragment? = null
    var myAttentionDoctorFragment: MyAttentionFragment? = null
    var myAttentionHospitalFragment: MyAttentionFragment? = null
    /**
     * Holds the fragments by pager position.
     */
    val map: HashMap<Int, Fragment> = HashMap()

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity as the pager's page listener.
        findViewById<WrapContentHeightViewPager>(R.id.viewPager)?.removeOnPageChangeListener(this)

    }

    companion object {
        /**
         * Starts the screen with no extras.
         */
        fun Start(activity: Context) {
            val intent = Intent(activity, MyAttentionActivity::class.java)
            activity.startActivity(intent)
        }
    }
}

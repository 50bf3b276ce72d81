/*
 * Shows order management as four swipeable tabs, each an IndentManagerFragment for one order state
 * and the store id passed in the intent. initView creates a Pager2FragmentAdapter, attaches it to
 * the ViewPager2, then links it to the TabLayout and the tab labels through set, with a listener
 * that builds each tab's fragment from its position.
 */
package com.landelia.android.activity.pm

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.landelia.android.R
import com.landelia.android.activity.pm.fragment.IndentManagerFragment
import com.landelia.android.base.BaseActivity
import com.landelia.android.view.viewpager2.CreateListener
import com.landelia.android.view.viewpager2.Pager2FragmentAdapter
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_indent_manager.*

/**
 * 订单管理
 */
class IndentManagerActivity : BaseActivity() {

    private lateinit var mAdapter: Pager2FragmentAdapter
    private lateinit var mViewPager: ViewPager2
    private lateinit var mTabLayout: TabLayout
    // Tab labels, whose index is the position handed to each fragment.
    private var mTabTexts = arrayOf("全部", "待使用", "已完成", "已取消")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_indent_manager)
    }

    override fun initView() {
        back.setOnClickListener {
            finish()
        }
        titleText.text = "订单管理"

        mTabLayout = tl_content
        mViewPager = vp_content
        mAdapter = Pager2FragmentAdapter(context as FragmentActivity)
        mViewPager.adapter = mAdapter
        mAdapter.set(mViewPager, mTabLayout, mTabTexts.toList(), object : CreateListener {
            // Position 0 to 3 follows mTabTexts; the store id falls back to 0 when the extra is
            // absent.
            override fun onCreate(position: Int): Fragment = IndentManagerFragment.newInstance(position, intent.getIntExtra("storeId", 0))
        })
        // Keeps up to three pages on each side alive, so with four tabs, fragments already created
        // are not destroyed while switching.
        mViewPager.setOffscreenPageLimit(3)
    }

    override fun initClick() {

    }

    override fun initData() {

    }

    companion object {
        /**
         * The store id is read back when each tab's fragment is created.
         */
        fun startActivity(context: Context, storeId: Int) {
            val intent = Intent(context, IndentManagerActivity::class.java)
            intent.putExtra("storeId", storeId)
            context.startActivity(intent)
        }
    }
}

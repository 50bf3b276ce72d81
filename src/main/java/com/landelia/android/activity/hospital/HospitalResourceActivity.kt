/*
 * Shows a hospital's resources as two HospitalResourceFragment pages in a ViewPager, switched by a
 * left and a right button whose colours follow the selected page. Start puts the page index and
 * hospital id into the launching Intent. initView gives the id to both fragments, which differ
 * only in type 1 or 2, and sets the pager adapter. initData passes the index to the first fragment
 * and styles the bar for page 0. The activity listens to page changes from initClick until
 * onDestroy, so both swipes and button taps end in initBarStyle.
 */
package com.landelia.android.activity.hospital

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.hospital.fragment.HospitalResourceFragment
import com.landelia.android.base.BaseActivity
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_hospital_resource.*

class HospitalResourceActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    companion object {
        /**
         * Returns without doing anything when activity is null. The extras use the keys "index"
         * and "hospitalId", the same keys the overrides below read with a default of 0.
         */
        fun Start(activity:Activity?, index:Int, hospitalId:Int) {
            if (activity == null) return
            val intent = Intent(activity, HospitalResourceActivity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("hospitalId", hospitalId)
            activity?.startActivity(intent)
        }
    }

    // Maps page position to fragment. Keys 0 and 1 are the pages that the left and right buttons
    // select.
    val map : HashMap<Int,Fragment> = HashMap()

    val hospitalResourceFragment1 = HospitalResourceFragment()
    val hospitalResourceFragment2 = HospitalResourceFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_hospital_resource)
    }

    override fun initView() {
        hospitalResourceFragment1.type = 1
        hospitalResourceFragment1.hospitalId = intent.getIntExtra("hospitalId", 0)

        hospitalResourceFragment2.type = 2
        hospitalResourceFragment2.hospitalId = intent.getIntExtra("hospitalId", 0)

        map.put(0, hospitalResourceFragment1)
        map.put(1, hospitalResourceFragment2)

        // With two pages, a limit of 2 keeps both fragments alive while the user moves between
        // them.
        viewPager.offscreenPageLimit = map.size
        viewPager.adapter = PageAdapter(supportFragmentManager, map.size, map)
    }

    override fun initData() {
        val index = intent.getIntExtra("index", 0)
        hospitalResourceFragment1.index = index
        initBarStyle(0)
    }

    // Index 0 fills the left button (white text, type1 background) and outlines the right one in
    // red. Index 1 swaps the two styles. Any other value leaves the buttons unchanged.
    private fun initBarStyle(index:Int) {
        when(index) {
            0 -> {
                leftBt.setTextColor(ContextCompat.getColor(context, R.color.white))
                leftBt.setBackgroundResource(R.drawable.left_top_left_bottom_red_type1)
                rightBt.setTextColor(ContextCompat.getColor(context, R.color.red1))
                rightBt.setBackgroundResource(R.drawable.right_top_right_bottom_red_type2)
            }
            1 -> {
                leftBt.setTextColor(ContextCompat.getColor(context, R.color.red1))
                leftBt.setBackgroundResource(R.drawable.left_top_left_bottom_red_type2)
                rightBt.setTextColor(ContextCompat.getColor(context, R.color.white))
                rightBt.setBackgroundResource(R.drawable.right_top_right_bottom_red_type1)
            }
        }
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        leftBt.setOnClickListener {
            viewPager.setCurrentItem(0)
        }
        rightBt.setOnClickListener {
            viewPager.setCurrentItem(1)
        }

        viewPager.addOnPageChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.removeOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    // Also runs for button taps, because setCurrentItem reports the new page here as a swipe does.
    override fun onPageSelected(position: Int) {
        initBarStyle(position)
    }

}

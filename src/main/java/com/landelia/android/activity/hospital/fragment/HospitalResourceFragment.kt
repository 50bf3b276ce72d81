/*
 * Shows a hospital's pictures and videos as two pages of a ViewPager, switched by two text buttons
 * that act as tabs. The caller sets type, hospitalId and index before the view is built. initView
 * copies type and hospitalId into both child fragments and sets the button texts from type, and
 * initData then opens page index. Every page change, whether from a button click or a swipe,
 * reaches onPageSelected, which makes the current page's button bold and red.
 */
package com.landelia.android.activity.hospital.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.base.BaseFragment
import com.landelia.android.view.PageAdapter

import java.util.HashMap

class HospitalResourceFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    var leftBt: TextView? = null
    var rightBt: TextView? = null
    var viewPager: ViewPager? = null
    /**
     * Created with the parent; each child receives type and hospitalId in initView, before the
     * pager adapter shows it.
     */
    var hospitalResourceImageFragment: HospitalResourceImageFragment = HospitalResourceImageFragment()
    var hospitalResourceVideoFragment: HospitalResourceVideoFragment = HospitalResourceVideoFragment()
    /**
     * Maps page position to fragment: 0 is images and 1 is videos, and the map's size gives the
     * page count.
     */
    val map = HashMap<Int, Fragment>()
    /**
     * Only 1 and 2 change the button texts; any other value keeps the layout's own text.
     */
    var type: Int = 0
    var index: Int = 0
    var hospitalId: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_hospital_resource, null)
        return view
    }

    override fun initView() {
        leftBt = view.findViewById(R.id.leftBt)
        rightBt = view.findViewById(R.id.rightBt)
        viewPager = view.findViewById(R.id.viewPager)

        if(type == 1){
            leftBt?.text = "医院图片"
           rightBt?.text = "医院视频"
        }
        if (type == 2){
            leftBt?.text = "图片"
            rightBt?.text = "视频"
        }

        hospitalResourceImageFragment.type = type
        hospitalResourceImageFragment.hospitalId = hospitalId
        hospitalResourceVideoFragment.type = type
        hospitalResourceVideoFragment.hospitalId = hospitalId
        map[0] = hospitalResourceImageFragment
        map[1] = hospitalResourceVideoFragment
        // A limit equal to the page count keeps both pages alive instead of recreating them when
        // they are swiped away.
        viewPager?.offscreenPageLimit = map.size
        viewPager?.adapter = PageAdapter(childFragmentManager, map.size, map)
    }

    override fun initData() {
        // The buttons are also styled directly, since no page change may be reported for the
        // starting page.
        viewPager?.currentItem = index
        initBarStyle(index)
    }

    /**
     * Indexes other than 0 and 1 leave the styles unchanged.
     */
    private fun initBarStyle(pagerIndex: Int) {
        if (pagerIndex == 0) {
            leftBt?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            leftBt?.typeface = (Typeface.defaultFromStyle(Typeface.BOLD))
            rightBt?.setTextColor(ContextCompat.getColor(context, R.color.black1))
            rightBt?.typeface = (Typeface.defaultFromStyle(Typeface.NORMAL))
        } else if (pagerIndex == 1) {
            leftBt?.setTextColor(ContextCompat.getColor(context, R.color.black1))
            leftBt?.typeface = (Typeface.defaultFromStyle(Typeface.NORMAL))
            rightBt?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            rightBt?.typeface = (Typeface.defaultFromStyle(Typeface.BOLD))
        }
    }

    override fun initClick() {
        leftBt?.setOnClickListener { viewPager?.currentItem = 0 }
        rightBt?.setOnClickListener { viewPager?.currentItem = 1 }
        viewPager?.addOnPageChangeListener(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener that initClick registered on the pager.
        viewPager?.removeOnPageChangeListener(this)
    }

    override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
    override fun onPageSelected(i: Int) {
        initBarStyle(i)
    }

    override fun onPageScrollStateChanged(i: Int) {}
}

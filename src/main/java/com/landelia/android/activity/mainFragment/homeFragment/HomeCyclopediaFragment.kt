/*
 * Shows three cyclopedia sub-fragments (project, materials, instrument) in a pager under a custom
 * tab bar, and keeps the highlighted tab and the visible page in step in both directions. initView
 * builds the header and the pager, initData opens the first page, and initClick links tab clicks
 * to the pager and registers this fragment as the page listener. The tab bar counts from 1 and the
 * pager from 0, so each direction adds or subtracts one. The views are null until initView runs,
 * and the safe calls then do nothing.
 */
package com.landelia.android.activity.mainFragment.homeFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment.HomeCyclopediaInstrumentFragment2
import com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment.HomeCyclopediaMaterialsFragment2
import com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment.HomeCyclopediaProjectFragment2
import com.landelia.android.activity.mainFragment.homeFragment.view.HomeCyclopediaFragmentHeadTabBarView
import com.landelia.android.activity.mainFragment.view.WrapContentHeightViewPager
import com.landelia.android.base.BaseFragment
import com.landelia.android.view.PageAdapter

class HomeCyclopediaFragment: BaseFragment(), ViewPager.OnPageChangeListener {

    var cyclopediaHeadLayout:LinearLayout? = null
    var homeCyclopediaFragmentHeadTabBarView: HomeCyclopediaFragmentHeadTabBarView? = null
    var cyclopediaFragmentViewPager: WrapContentHeightViewPager? = null
    var homeCyclopediaProjectFragment :HomeCyclopediaProjectFragment2? = null
    var homeCyclopediaMaterialsFragment :HomeCyclopediaMaterialsFragment2? = null
    var homeCyclopediaInstrumentFragment :HomeCyclopediaInstrumentFragment2? = null
    /**
     * Keys are pager positions 0 to 2, and the map's size also sets both the page count and the
     * offscreen limit.
     */
    val map = HashMap<Int?, Fragment>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = layoutInflater.inflate(R.layout.fragment_home_cyclopedia,null)
        return view
    }

    override fun initView() {
        cyclopediaHeadLayout = view.findViewById(R.id.cyclopediaHeadLayout)
        homeCyclopediaFragmentHeadTabBarView = HomeCyclopediaFragmentHeadTabBarView(context)
        homeCyclopediaFragmentHeadTabBarView?.initView()
        // The tab bar is built in code and placed into the header layout from the inflated XML.
        cyclopediaHeadLayout?.addView(homeCyclopediaFragmentHeadTabBarView?.view)

        cyclopediaFragmentViewPager = view.findViewById(R.id.cyclopediaFragmentViewPager)

        homeCyclopediaProjectFragment = HomeCyclopediaProjectFragment2()
        homeCyclopediaMaterialsFragment = HomeCyclopediaMaterialsFragment2()
        homeCyclopediaInstrumentFragment = HomeCyclopediaInstrumentFragment2()

        // The three fragments were created just above, so these non-null assertions hold here.
        map[0] = homeCyclopediaProjectFragment!!
        map[1] = homeCyclopediaMaterialsFragment!!
        map[2] = homeCyclopediaInstrumentFragment!!

        cyclopediaFragmentViewPager?.setNoScroll(false)
        // With a limit of 3, every page stays alive while swiping, so the sub-fragments are not
        // rebuilt when their page comes back.
        cyclopediaFragmentViewPager?.offscreenPageLimit = map.size
        cyclopediaFragmentViewPager?.adapter = PageAdapter(childFragmentManager, map.size, map)

    }

    override fun initData() {
        cyclopediaFragmentViewPager?.currentItem = 0
    }

    override fun initClick() {
        // Tab indices start at 1, pager pages at 0
        homeCyclopediaFragmentHeadTabBarView?.setHomeCyclopediaFragmentHeadTabBarViewCallback(object :
            HomeCyclopediaFragmentHeadTabBarView.HomeCyclopediaFragmentHeadTabBarViewCallback {
            override fun onClickCallback(index: Int) {
                // Clicking tab 2 shows page 1, the materials page.
                cyclopediaFragmentViewPager?.currentItem = (index - 1)
            }
        })

        cyclopediaFragmentViewPager?.addOnPageChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener drops the pager's reference to this fragment once it is destroyed.
        cyclopediaFragmentViewPager?.removeOnPageChangeListener(this)

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Page 2 styles tab 3. Setting currentItem after a tab click also lands here, so the
        // header is restyled however the page changes.
        homeCyclopediaFragmentHeadTabBarView?.initBarStyle(position+1)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

}

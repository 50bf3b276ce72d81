/*
 * Hosts four child fragments in a swipeable pager under a tab bar view, and keeps the bar's
 * highlighted tab and the pager's page in step. The bar counts tabs from 1 and the pager counts
 * pages from 0, so tab clicks subtract one and page selections add one. initView creates the views
 * and fragments that initData and initClick use through null-safe calls. showPage maps five
 * outside indices onto the four pages, with two of them landing on the questions page.
 */
package com.landelia.android.activity.mainFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.homeFragment.HomeCyclopediaFragment
import com.landelia.android.activity.mainFragment.homeFragment.HomeQuestionsFragment
import com.landelia.android.activity.mainFragment.homeFragment.HomeRecommendFragment2
import com.landelia.android.activity.mainFragment.homeFragment.HomeVideoFragment
import com.landelia.android.activity.mainFragment.publish.PublishMainActivity
import com.landelia.android.activity.mainFragment.view.WrapContentHeightViewPager
import com.landelia.android.activity.mainFragment.view.homeView.HomeHeadTabBarView
import com.landelia.android.activity.search.HomeSearchActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.view.PageAdapter

class HomeFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    var headView: LinearLayout? = null
    var fragmentViewPager: WrapContentHeightViewPager? = null
    var homeHeadTabBarView: HomeHeadTabBarView? = null
    var homeRecommendFragment: HomeRecommendFragment2? = null
    var homeQuestionsFragment: HomeQuestionsFragment? = null
    var homeCyclopediaFragment: HomeCyclopediaFragment? = null
    var homeVideoFragment: HomeVideoFragment? = null
    /**
     * Keys are pager positions 0 to 3, and the map's size sets both the offscreen limit and the
     * adapter's page count.
     */
    val map = HashMap<Int, Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is stored in the inherited view field, which initView reads.
        view = inflater.inflate(R.layout.fragment_home, null)
        return view
    }

    override fun initView() {
        headView = view.findViewById(R.id.homeHeadLinearLayout)
        fragmentViewPager = view.findViewById(R.id.homeFragmentViewPager)
        // Throws if the fragment has no context at this point.
        homeHeadTabBarView = HomeHeadTabBarView(this.context!!)
        homeHeadTabBarView?.initView()
        headView?.addView(homeHeadTabBarView?.view)
        homeRecommendFragment = HomeRecommendFragment2()
        homeQuestionsFragment = HomeQuestionsFragment()
        homeCyclopediaFragment = HomeCyclopediaFragment()
        homeVideoFragment = HomeVideoFragment()
        map[0] = homeRecommendFragment!!
        map[1] = homeQuestionsFragment!!
        map[2] = homeCyclopediaFragment!!
        map[3] = homeVideoFragment!!
        fragmentViewPager?.setNoScroll(false)
        // A limit equal to the page count keeps all four pages alive once they are created, so
        // switching tabs does not rebuild them.
        fragmentViewPager?.offscreenPageLimit = map.size
        fragmentViewPager?.adapter = PageAdapter(childFragmentManager, map.size, map)
    }

    override fun initData() {
        homeHeadTabBarView?.initData()
        fragmentViewPager?.currentItem = 0
    }

    override fun initClick() {
        homeHeadTabBarView?.setHomeHeadTabBarViewCallback(object : HomeHeadTabBarView.HomeHeadTabBarViewCallback {
            override fun onClickCallback(index: Int) {
                // The bar's tabs count from 1, so tab 1 opens page 0 and tab 4 opens page 3.
                fragmentViewPager?.currentItem = index - 1
            }

            override fun onSearchClickCallback() {
                HomeSearchActivity.Start(activity)
            }

            override fun onAddClickCallback() {
                PublishMainActivity.Start(activity)
            }
        })
        fragmentViewPager?.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Runs for both swipes and programmatic page changes, so the bar's style follows either one.
     */
    override fun onPageSelected(position: Int) {
        // Converts back to the bar's numbering, so page 2 styles tab 3.
        homeHeadTabBarView?.initBarStyle(position + 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this fragment so the pager no longer calls back into it once the fragment is
        // destroyed.
        fragmentViewPager?.removeOnPageChangeListener(this)
    }

    /**
     * Switches the home pager to the page for the given index (0-4).
     */
    fun showPage(index: Int) {
        // Indices 1 and 2 both open pager page 1 but pick different pages inside the questions
        // fragment, and index 3 opens page 2. Any index outside 0 to 4 does nothing.
        when (index) {
            0 -> {
                fragmentViewPager?.currentItem = 0
            }
            1 -> {
                fragmentViewPager?.currentItem = 1
                // The pager is switched first, then the questions fragment is asked to show its
                // page 0.
                homeQuestionsFragment?.showPage(0)
            }
            2 -> {
                fragmentViewPager?.currentItem = 1
                homeQuestionsFragment?.showPage(1)
            }
            3 -> {
                fragmentViewPager?.currentItem = 2
            }
            4 -> {
                fragmentViewPager?.currentItem = 3
            }
        }
    }

}

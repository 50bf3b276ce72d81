/*
 * Supplies ViewPager2 pages from a caller-owned map of prebuilt fragments keyed by position.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.landelia.android.base.MyRecyclerViewFragment

import java.util.HashMap

class FeedsPagerAdapter(fragmentActivity: FragmentActivity, val map: HashMap<Int, MyRecyclerViewFragment>) : FragmentStateAdapter(fragmentActivity) {

    override fun createFragment(position: Int): Fragment {
        // A position with no map entry throws through !!, so the keys must cover 0 until map.size.
        return map[position]!!
    }

    override fun getItemCount(): Int {
        return map.size
    }

}

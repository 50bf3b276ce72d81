/*
 * Serves ViewPager2 pages from a position-keyed fragment map, one page per map entry.
 */
package com.landelia.android.view.recyclerview.stickyrv.config

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.HashMap

class FeedsListJavaAdapter(
    fragmentActivity: FragmentActivity,
    val map: HashMap<Int, Fragment>
) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = map.size
    /**
     * Keys must run from 0 to size-1; a missing key throws NullPointerException at the !!
     * assertion.
     */
    override fun createFragment(position: Int): Fragment = map[position]!!
}

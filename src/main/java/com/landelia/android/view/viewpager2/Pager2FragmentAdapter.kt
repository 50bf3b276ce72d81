/*
 * Fragment adapter for ViewPager2 whose page count is the number of titles and whose pages come
 * from a CreateListener. set copies the titles, stores the listener, refreshes the adapter and
 * attaches a TabLayoutMediator that labels each tab with its title.
 */
package com.landelia.android.view.viewpager2

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * ViewPager2 的 Fragment 适配器，页数等于标题数，并与 TabLayout 联动
 */
class Pager2FragmentAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val titles = ArrayList<String>()
    private var createListener: CreateListener? = null

    fun set(viewPager: ViewPager2, tabLayout: TabLayout, titles: List<String>, listener: CreateListener) {
        // The titles are copied into this adapter's own list, so later changes to the caller's
        // list do not change the page count.
        this.titles.clear()
        this.titles.addAll(titles)
        this.createListener = listener
        notifyDataSetChanged()
        // Each call to set attaches another mediator, which reads labels from this.titles when it
        // builds the tabs.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = this.titles[position]
        }.attach()
    }

    override fun getItemCount(): Int = titles.size

    /**
     * titles start empty, so no page is requested before set supplies the listener this relies on.
     */
    override fun createFragment(position: Int): Fragment = createListener!!.onCreate(position)
}

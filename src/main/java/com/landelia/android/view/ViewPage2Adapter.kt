/*
 * Serves fragments from a map keyed by position, and the item count is the map size. Keys must
 * therefore cover 0 to size-1, or `createFragment` throws.
 */
package com.landelia.android.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPage2Adapter(fragmentActivity: FragmentActivity, val map: HashMap<Int, Fragment>) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return map.size
    }

    override fun createFragment(position: Int): Fragment {
        return map[position]!!
    }
}

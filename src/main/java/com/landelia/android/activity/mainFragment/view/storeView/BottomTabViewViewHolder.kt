/*
 * Holds state for a RecyclerView item that hosts a ViewPager: the pager found in the item view,
 * the current fragment, fragments keyed by Int, titles, a height and a nested list reference.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.view.View

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.base.MyRecyclerViewFragment
import com.yu.nested.library.NestedRecyclerView

import java.util.ArrayList
import java.util.HashMap

class BottomTabViewViewHolder(itemView: View, manager: FragmentManager, nestedRecyclerView: NestedRecyclerView) : RecyclerView.ViewHolder(itemView) {

    /**
     * Construction fails if the item view has no R.id.pager.
     */
    val mViewPager: ViewPager = itemView.findViewById(R.id.pager)
    var mCurFragment: MyRecyclerViewFragment? = null
    private val map = HashMap<Int, MyRecyclerViewFragment>()
    private val titles = ArrayList<String>()
    private var mViewHeight = 0
    private var mNestedRecyclerView: NestedRecyclerView? = null

    fun setData() {
    }
}

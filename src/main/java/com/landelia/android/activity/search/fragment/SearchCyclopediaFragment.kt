/*
 * Hosts three wiki pages in a ViewPager, with three buttons acting as tabs. initView creates the
 * child fragments, stores them under pager positions 0 to 2 and builds the adapter. initData then
 * shows the first page and passes the current search key down. Later setKey calls forward new keys
 * to whichever children exist. Button clicks set the pager page, and onPageSelected restyles the
 * buttons by turning the zero-based page into the one-based index that buttonStyle expects.
 */
package com.landelia.android.activity.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.landelia.android.R
import com.landelia.android.activity.search.fragment.cyFragment.ApparatusWikiFragment
import com.landelia.android.activity.search.fragment.cyFragment.MaterialsWikiFragment
import com.landelia.android.activity.search.fragment.cyFragment.ProjectWikiFragment
import com.landelia.android.base.BaseFragment
import com.landelia.android.view.PageAdapter

class SearchCyclopediaFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    /**
     * The three children stay null until initView runs, so a setKey call before that only stores
     * the key.
     */
    var projectWikiFragment: ProjectWikiFragment? = null
    var materialsWikiFragment: MaterialsWikiFragment? = null
    var apparatusWikiFragment: ApparatusWikiFragment? = null
    var searchKey: String = ""
    /**
     * Keys are pager positions. PageAdapter receives both this map and its size as the page count.
     */
    var map = HashMap<Int, Fragment>()

    /**
     * An empty Bundle created here lets setKey store the key before initView has run.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        view = layoutInflater.inflate(R.layout.fragment_search_cyclopedia, null)
        return view
    }

    fun setKey(key: String) {
        this.searchKey = key
        // Keeping the key in arguments lets initView read it back, and it wins over the field.
        arguments?.putString("key", key)
        projectWikiFragment?.setKey(this.searchKey)
        materialsWikiFragment?.setKey(this.searchKey)
        apparatusWikiFragment?.setKey(this.searchKey)
    }

    override fun initView() {
        // If no key was stored, the value already in the field is kept.
        searchKey = arguments?.getString("key") ?: searchKey
        projectWikiFragment = ProjectWikiFragment()
        materialsWikiFragment = MaterialsWikiFragment()
        apparatusWikiFragment = ApparatusWikiFragment()
        map[0] = projectWikiFragment!!
        map[1] = materialsWikiFragment!!
        map[2] = apparatusWikiFragment!!
        // Highlights button 1 to match page 0, which initData selects.
        buttonStyle(1)
        view.findViewById<ViewPager>(R.id.viewPager).adapter = PageAdapter(childFragmentManager, map.size, map)
    }

    override fun initData() {
        // Children get the key here rather than in initView, after the pager adapter exists.
        view.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        projectWikiFragment?.setKey(searchKey)
        materialsWikiFragment?.setKey(searchKey)
        apparatusWikiFragment?.setKey(searchKey)
    }

    override fun initClick() {
        // Registering this fragment means swipes restyle the buttons as well as clicks do.
        getView()!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        getView()!!.findViewById<TextView>(R.id.bt1).setOnClickListener { getView()!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 0 }
        getView()!!.findViewById<TextView>(R.id.bt2).setOnClickListener { getView()!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 1 }
        getView()!!.findViewById<TextView>(R.id.bt3).setOnClickListener { getView()!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 2 }
    }

    /**
     * 设置三个button的选中样式
     *
     * @param selectButtonPosition 选中的button，从1开始
     */
    private fun buttonStyle(selectButtonPosition: Int) {
        // All three buttons are first reset to the gray style. Then at most one is highlighted,
        // and any position outside 1 to 3 leaves all three gray.
        getView()!!.findViewById<TextView>(R.id.bt1).setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()!!.findViewById<TextView>(R.id.bt1).setBackgroundResource(R.drawable.four_gray1_60)
        getView()!!.findViewById<TextView>(R.id.bt2).setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()!!.findViewById<TextView>(R.id.bt2).setBackgroundResource(R.drawable.four_gray1_60)
        getView()!!.findViewById<TextView>(R.id.bt3).setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()!!.findViewById<TextView>(R.id.bt3).setBackgroundResource(R.drawable.four_gray1_60)
        when (selectButtonPosition) {
            1 -> {
                getView()!!.findViewById<TextView>(R.id.bt1).setTextColor(ContextCompat.getColor(context, R.color.red1))
                getView()!!.findViewById<TextView>(R.id.bt1).setBackgroundResource(R.drawable.four_red_boder_60)
            }
            2 -> {
                getView()!!.findViewById<TextView>(R.id.bt2).setTextColor(ContextCompat.getColor(context, R.color.red1))
                getView()!!.findViewById<TextView>(R.id.bt2).setBackgroundResource(R.drawable.four_red_boder_60)
            }
            3 -> {
                getView()!!.findViewById<TextView>(R.id.bt3).setTextColor(ContextCompat.getColor(context, R.color.red1))
                getView()!!.findViewById<TextView>(R.id.bt3).setBackgroundResource(R.drawable.four_red_boder_60)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        // Page 0 maps to button 1, page 2 to button 3.
        buttonStyle(position + 1)
    }

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener registered in initClick, so the pager no longer calls back into
        // this fragment.
        getView()!!.findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(this)
    }
}

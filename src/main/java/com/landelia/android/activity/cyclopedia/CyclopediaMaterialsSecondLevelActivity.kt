/*
 * Shows a horizontal strip of item kinds above a ViewPager that has one
 * CyclopediaMaterialsFragment per kind, and keeps the two in step. The Start helpers pack a list
 * and a starting index into the Intent, and the lazy data and position fields read them back.
 * initView creates the strip adapter, and initData fills it and builds the pages keyed by index.
 * initClick links the two both ways: tapping an entry moves the pager, and each page selection
 * highlights and scrolls to the matching entry. The tap callback is registered only if
 * secondLevelSelectAdapter already exists, because the call goes through ?.
 */
package com.landelia.android.activity.cyclopedia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.adapter.SecondLevelSelectAdapter
import com.landelia.android.activity.cyclopedia.fragment.CyclopediaMaterialsFragment
import com.landelia.android.base.BaseActivity
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_cyclopedia_materials_second_level.*
import wellalia.Itemkind

class CyclopediaMaterialsSecondLevelActivity : BaseActivity() {
    /**
     * Reads the "data" extra. If it is absent, getSerializableExtra returns null and an empty
     * list is used instead.
     */
    val data by lazy { (intent.getSerializableExtra("data") as? ArrayList<*>) ?: ArrayList<Any>() }
    /**
     * A missing "position" extra defaults to 0, the first page.
     */
    val position by lazy { intent.getIntExtra("position", 0) }
    var secondLevelSelectAdapter: SecondLevelSelectAdapter? = null

    /**
     * Maps page index to fragment; keys run from 0 up to the number of NewItemKind entries and are
     * handed to PageAdapter as its pages.
     */
    val map: HashMap<Int, Fragment> = HashMap()

    companion object {
        fun Start(activity: Activity?, data: ArrayList<Itemkind.NewItemKind>, index: Int) {
            val intent = Intent(activity, CyclopediaMaterialsSecondLevelActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("position", index)
            activity?.startActivity(intent)
        }

        // Sends no extras, so data is empty, position is 0 and the pager gets no pages.
        fun Start(activity: Activity?) {
            val intent = Intent(activity, CyclopediaMaterialsSecondLevelActivity::class.java)
            activity?.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_cyclopedia_materials_second_level)
    }

    override fun initView() {
        titleText.text = "材料类"
        recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        secondLevelSelectAdapter = SecondLevelSelectAdapter(context)
        recyclerView.adapter = secondLevelSelectAdapter
    }

    override fun initData() {

        val list = ArrayList<Itemkind.NewItemKind>()
        // Elements of any other type are dropped, so page indices follow this filtered list rather
        // than the raw extra.
        data.forEach { if (it is Itemkind.NewItemKind) list.add(it) }
        secondLevelSelectAdapter?.setData(list)

        // Clearing first means a repeated call leaves no keys beyond the new list size.
        map.clear()
        list.size.let { size ->
            for (i in 0 until size) {
                map[i] = CyclopediaMaterialsFragment().apply {
                    setItemModel(1, list[i])
                }
            }
        }


        // Keeps up to two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = PageAdapter(
            supportFragmentManager,
            map.size,
            map
        )
        viewPager.adapter?.notifyDataSetChanged()
        // Passing false jumps without animation; with four kinds and position 2, the third page
        // opens directly. The highlight is set on the next lines instead of being left to
        // onPageSelected, which ViewPager does not fire when the page is already current, as with
        // position 0.
        viewPager.setCurrentItem(position, false)
        secondLevelSelectAdapter?.refresh(position)
        recyclerView.scrollToPosition(position)
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        secondLevelSelectAdapter?.setSecondLevelSelectAdapterCallback(object : SecondLevelSelectAdapter.SecondLevelSelectAdapterCallback {
            override fun onClickCallback(model: Itemkind.NewItemKind, index: Int) {
                // This move animates, and the onPageSelected it triggers does the highlighting and
                // scrolling.
                viewPager.setCurrentItem(index)
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                secondLevelSelectAdapter?.refresh(position)
                recyclerView.scrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }
}

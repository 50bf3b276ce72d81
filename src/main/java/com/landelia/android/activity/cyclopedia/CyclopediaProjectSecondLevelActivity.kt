/*
 * Shows a titled horizontal strip of kinds above a ViewPager that has one
 * CyclopediaProjectThreeLevelFragment per kind, and keeps the strip and pager in step. The Start
 * helpers put the title, list and starting index into the Intent, and the lazy fields read them
 * back. initView sets the title and creates the strip adapter. initData fills the strip and builds
 * the pages keyed by index, each given its kind's id and name. initClick makes a tap move the
 * pager, and makes each selected page highlight and scroll to its strip entry; the tap callback is
 * registered only if the adapter already exists.
 */
package com.landelia.android.activity.cyclopedia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.adapter.SecondLevelSelectAdapter
import com.landelia.android.activity.cyclopedia.fragment.CyclopediaProjectThreeLevelFragment
import com.landelia.android.base.BaseActivity
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_cyclopedia_project_second_level.*
import wellalia.Itemkind

class CyclopediaProjectSecondLevelActivity : BaseActivity() {
    /**
     * Null when the activity is started through the one-argument Start, which sends no title.
     */
    val pageTitle by lazy { intent.getStringExtra("title") }
    /**
     * Both Start overloads put a list under "data"; initData filters its elements by type.
     */
    val data by lazy { intent.getSerializableExtra("data") as ArrayList<*> }
    /**
     * A missing "position" extra defaults to 0.
     */
    val position by lazy { intent.getIntExtra("position", 0) }
    var secondLevelSelectAdapter: SecondLevelSelectAdapter? = null

    val map: HashMap<Int, Fragment> = HashMap()

    companion object {
        fun Start(activity: Context?, title: String, data: ArrayList<Itemkind.NewItemKind>, index: Int) {
            val intent = Intent(activity, CyclopediaProjectSecondLevelActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("data", data)
            intent.putExtra("position", index)
            activity?.startActivity(intent)
        }

        // Sends an empty list and no title or position, so the pager has no pages and position is
        // 0.
        fun Start(activity: Activity?) {
            val intent = Intent(activity, CyclopediaProjectSecondLevelActivity::class.java)
            intent.putExtra("data", ArrayList<Itemkind.NewItemKind>())
            activity?.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_cyclopedia_project_second_level)
    }

    override fun initView() {
        titleText.text = pageTitle
        recyclerView.layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        secondLevelSelectAdapter = SecondLevelSelectAdapter(context)
        recyclerView.adapter = secondLevelSelectAdapter
    }

    override fun initData() {

        val list = ArrayList<Itemkind.NewItemKind>()
        // Non-NewItemKind elements are skipped, so page index i matches list[i] and strip entry i.
        data.forEach { if (it is Itemkind.NewItemKind) list.add(it) }
        secondLevelSelectAdapter?.setData(list)

        // Clearing first means a repeated call leaves no stale keys above the new size.
        map.clear()
        list.size.let { size ->
            for (i in 0 until size) {
                map[i] = CyclopediaProjectThreeLevelFragment().apply {
                    // Each fragment receives the kind id as a string, plus its name.
                    setIdAndName(list[i].kindId.toString(), list[i].kindName)
                }
            }
        }


        // Keeps up to two neighbouring pages on each side alive.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = PageAdapter(
            supportFragmentManager,
            map.size,
            map
        )
        viewPager.adapter?.notifyDataSetChanged()
        // This jumps without animation, and the strip is updated directly after it. ViewPager does
        // not fire onPageSelected when the page is already current, such as position 0 on a fresh
        // pager.
        viewPager.setCurrentItem(position, false)
        secondLevelSelectAdapter?.refresh(position)
        recyclerView.scrollToPosition(position)
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        secondLevelSelectAdapter?.setSecondLevelSelectAdapterCallback(object : SecondLevelSelectAdapter.SecondLevelSelectAdapterCallback {
            override fun onClickCallback(model: Itemkind.NewItemKind, index: Int) {
                // This move animates, and onPageSelected then updates the highlight and the
                // strip's scroll position.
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

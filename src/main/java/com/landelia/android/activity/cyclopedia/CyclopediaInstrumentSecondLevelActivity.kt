/*
 * Shows the instrument category screen: a horizontal strip of item kinds above a pager with one
 * materials fragment per kind, opened at a chosen index. Start() packs the list and index into the
 * intent. initData() keeps only the NewItemKind entries, fills the strip, builds fragments keyed
 * by index and jumps to that index. Strip taps move the pager, and onPageSelected highlights and
 * scrolls the strip, so both stay on the same index.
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
import kotlinx.android.synthetic.main.activity_cyclopedia_instrument_second_level.*
import wellalia.Itemkind

class CyclopediaInstrumentSecondLevelActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    companion object {
        fun Start(activity: Activity?,list: ArrayList<Itemkind.NewItemKind>, position: Int) {
            val intent = Intent(activity, CyclopediaInstrumentSecondLevelActivity::class.java)
            intent.putExtra("data", list)
            intent.putExtra("position", position)
            activity?.startActivity(intent)
        }

        /**
         * Without extras the screen opens on an empty list at position 0, so the pager gets no
         * pages.
         */
        fun Start(activity: Activity?) {
            val intent = Intent(activity, CyclopediaInstrumentSecondLevelActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    /**
     * Falls back to an empty list when the extra is missing. Elements are untyped here and are
     * filtered in initData.
     */
    val data by lazy { (intent.getSerializableExtra("data") as ArrayList<*>?) ?: ArrayList<Any>() }
    val position by lazy { intent.getIntExtra("position",0) }
    var secondLevelSelectAdapter: SecondLevelSelectAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_cyclopedia_instrument_second_level)
    }

    override fun initView() {
        titleText.text = "仪器类"

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        secondLevelSelectAdapter = SecondLevelSelectAdapter(context)
        recyclerView.adapter = secondLevelSelectAdapter
    }

    /**
     * Maps page index to fragment, and PageAdapter is given this map together with its size.
     */
    val map: HashMap<Int, Fragment> = HashMap()
    override fun initData() {

        // This local list shadows the data property, while this.data below still reads the raw
        // intent list. Anything that is not a NewItemKind is dropped, so all indices follow the
        // filtered list.
        val data = arrayListOf<Itemkind.NewItemKind>()
        for (d in this.data){
            if (d is Itemkind.NewItemKind){
                data.add(d)
            }
        }

        secondLevelSelectAdapter?.setData(data)

        // Cleared so that a second call does not leave fragments from an earlier list.
        map.clear()


        for (i in 0 until data.size) {
            val cyclopediaMaterialsFragment = CyclopediaMaterialsFragment()
            // Each fragment gets the kind at its own index, so page i matches strip item i.
            cyclopediaMaterialsFragment.setItemModel(2,data[i])
            map[i] = cyclopediaMaterialsFragment
        }

        // Keeps up to two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = PageAdapter(supportFragmentManager, map.size, map)
        viewPager.adapter?.notifyDataSetChanged()

        // Passing false switches pages without animation. The strip is refreshed and scrolled
        // right here so it matches the starting page.
        viewPager.setCurrentItem(position, false)
        secondLevelSelectAdapter?.refresh(position)
        recyclerView.scrollToPosition(position)
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        secondLevelSelectAdapter?.setSecondLevelSelectAdapterCallback(object : SecondLevelSelectAdapter.SecondLevelSelectAdapterCallback {
            override fun onClickCallback(model: Itemkind.NewItemKind,position: Int) {
                // Scrolls smoothly, and the strip update then comes from onPageSelected.
                viewPager.setCurrentItem(position)
            }
        })
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        secondLevelSelectAdapter?.refresh(position)
        recyclerView.scrollToPosition(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun finish() {
        super.finish()
        try {
            // Stops this activity receiving page changes once it finishes. Any exception is
            // printed and ignored.
            viewPager.removeOnPageChangeListener(this)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

}

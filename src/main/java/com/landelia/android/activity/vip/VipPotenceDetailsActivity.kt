/*
 * Shows a swipeable pager of detail fragments, one per PotenceModel passed in the launching
 * intent, with a horizontal header strip that stays in step with it. Start packs the chosen model
 * and the whole list as serializable extras. initView reads them back, finds where the chosen
 * model sits by configId, builds one fragment per entry and wires the pager. The header and pager
 * drive each other: snapping a header item selects that page and updates the "n/total" counter,
 * and selecting a page scrolls the header to it. initData and initClick rely on the list, index
 * and adapter that initView sets up, so they must run after it.
 */
package com.landelia.android.activity.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.landelia.android.R
import com.landelia.android.activity.vip.adapter.VipPotenceSelectTopItemAdapter
import com.landelia.android.activity.vip.fragment.VipPotenceDetailsFragment
import com.landelia.android.activity.vip.model.PotenceModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.PageAdapter
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_vip_potence_detail.*

class VipPotenceDetailsActivity : BaseActivity() {

    var currentModel: PotenceModel? = null
    // Position of currentModel within list; it stays 0 when no entry shares its configId.
    private var index = 0
    var list: ArrayList<*>? = null
    private var vipPotenceItemAdapter: VipPotenceSelectTopItemAdapter? = null

    // Fragments keyed by list position 0..n-1; the pager uses this map for its pages and its size
    // as the page count.
    private var map: HashMap<Int, Fragment> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_vip_potence_detail)
    }

    override fun initView() {
        // A missing extra makes these non-null casts throw, so the screen must be opened through
        // Start.
        currentModel = intent.getSerializableExtra("currentModel") as PotenceModel
        list = intent.getSerializableExtra("list") as ArrayList<*>
        // Find the position of the current model in the list
        val temp = currentModel
        // The loop does not break, so the last match wins: configIds [5, 7, 5] with a current
        // configId of 5 give index 2.
        for (i in list!!.indices) {
            if (temp != null && temp.configId == (list!![i] as PotenceModel).configId) {
                index = i
            }
        }

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        headRecyclerView.layoutManager = linearLayoutManager
        vipPotenceItemAdapter = VipPotenceSelectTopItemAdapter(context)
        headRecyclerView.adapter = vipPotenceItemAdapter
        snapHelper.attachToRecyclerView(headRecyclerView)
        // Snapping is the single place where the selection changes: it highlights the header item,
        // moves the pager and shows a 1-based counter (position 0 shows "1").
        snapHelper.setSnapListener(object : GravitySnapHelper.SnapListener {
            override fun onSnap(position: Int) {
                LogUtils.e("p", position.toString())
                vipPotenceItemAdapter?.setSelect(position)
                viewPager.currentItem = position
                bottomShowHintText1.text = (position + 1).toString()
            }
        })
        // Keys match page positions, so page i shows list entry i.
        list?.let {
            for (i in it.indices) {
                val instance = VipPotenceDetailsFragment()
                instance.setData(it[i] as PotenceModel)
                this.map[i] = instance
            }
        }
        // With three items this reads "/3", so the full counter looks like "2/3".
        bottomShowHintText2.text = "/${map.size}"
        // Keeping every page offscreen keeps all fragments alive instead of recreating them while
        // swiping.
        viewPager.offscreenPageLimit = map.size;
        viewPager.adapter = PageAdapter(supportFragmentManager, map.size, map)
        viewPager.currentItem = index

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Moves the header to match a swiped page; its snap listener then sets the pager
                // to the page it already shows.
                snapHelper.smoothScrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    // Built at construction so it already exists when initView attaches it to the header.
    val snapHelper = GravitySnapHelper(Gravity.CENTER)


    override fun initData() {
        @Suppress("UNCHECKED_CAST")
        vipPotenceItemAdapter?.setData((list ?: ArrayList<PotenceModel>()) as List<PotenceModel>)
        // Starts the header on the same item the pager opened at.
        snapHelper.smoothScrollToPosition(index)
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        vipPotenceItemAdapter?.vipPotenceSelectTopItemAdapterCallback = (object :
            VipPotenceSelectTopItemAdapter.VipPotenceSelectTopItemAdapterCallback {
            override fun onItemClick(position: Int, model: PotenceModel) {
                // A tap only scrolls the header; the snap listener then does the actual selection.
                snapHelper.smoothScrollToPosition(position)
            }
        })
    }

    companion object {
        fun Start(activity: Context?, model: PotenceModel, list: ArrayList<PotenceModel>) {
            // A null context returns quietly without starting anything.
            if (activity == null) return
            val intent = Intent(activity, VipPotenceDetailsActivity::class.java)
            intent.putExtra("currentModel", model)
            intent.putExtra("list", list)
            activity?.startActivity(intent)
        }
    }
}

/*
 * Shows a paged list of store evaluations whose layout depends on the openType extra. StartForHome
 * sends 1, which builds a tab bar plus an unevaluated and an evaluated page. StartForOrder sends
 * 2, which shows a single unevaluated page for the given order. The tab bar counts from 1 while
 * the ViewPager counts from 0, so clicks subtract one and page selections add one to keep the two
 * in step.
 */
package com.landelia.android.activity.storeEvaluate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.storeEvaluate.fragment.HaveEvaluateFragment
import com.landelia.android.activity.storeEvaluate.fragment.NoEvaluateFragment
import com.landelia.android.activity.storeEvaluate.view.StoreEvaluateListTabBarView
import com.landelia.android.base.BaseActivity
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 评价列表
 */
class StoreEvaluateListActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    /**
     * Keyed by ViewPager position. Its size sets both the page count and the offscreen limit: 2 in
     * the home branch and 1 in the order branch.
     */
    val map: HashMap<Int, Fragment> = HashMap()
    private var noEvaluateFragment: NoEvaluateFragment? = null
    private var haveEvaluateFragment: HaveEvaluateFragment? = null
    /**
     * Read from the intent only in the order branch of initView. In the home branch the bundles
     * receive this empty default.
     */
    private var orderId: String = ""
    private var storeEvaluateListTabBarView: StoreEvaluateListTabBarView? = null

    companion object {
        /**
         * Start
         */
        fun StartForHome(context: Context?) {
            Start(context, 1, "")
        }

        /**
         * Start
         */
        fun StartForOrder(context: Context?, orderId: String) {
            Start(context, 2, orderId)
        }

        /**
         * initView chooses by openType: 1 builds the home layout and 2 the order layout. Any other
         * value, including a missing extra read as 0, matches no branch and leaves the title and
         * pager adapter unset.
         */
        fun Start(context: Context?, openType: Int, orderId: String) {

            val intents = Intent(context, StoreEvaluateListActivity::class.java)
            intents.putExtra("orderId", orderId)
            intents.putExtra("openType", openType)
            context?.startActivity(intents)
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context: Activity = this
        QMUIStatusBarHelper.translucent(context)
        QMUIStatusBarHelper.setStatusBarLightMode(context)
        init(context, R.layout.activity_store_evaluate_list)
    }

    override fun initView() {
        when (intent.getIntExtra("openType", 0)) {
            1 -> {
                findViewById<TextView>(R.id.titleText).setText("评价中心")

                // The tab bar exists only in this branch, so in the order branch the callback
                // assignment in initClick is skipped by its safe call.
                storeEvaluateListTabBarView = StoreEvaluateListTabBarView(context)
                storeEvaluateListTabBarView?.initView()
                findViewById<LinearLayout>(R.id.headView).addView(storeEvaluateListTabBarView?.view)

                noEvaluateFragment = NoEvaluateFragment()
                var bundle = Bundle()
                bundle.putSerializable("orderId", orderId)
                // The same fragment class gets type 0 in the order branch, and
                // HaveEvaluateFragment gets no type at all.
                bundle.putSerializable("type", 1)
                noEvaluateFragment?.setArguments(bundle)

                bundle = Bundle()
                bundle.putSerializable("orderId", orderId)
                haveEvaluateFragment = HaveEvaluateFragment()
                haveEvaluateFragment?.setArguments(bundle)

                map.put(0, noEvaluateFragment!!)
                map.put(1, haveEvaluateFragment!!)

                findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = map.size
                findViewById<ViewPager>(R.id.viewPager)?.adapter = PageAdapter(supportFragmentManager, map.size, map)
            }
            2 -> {
                findViewById<TextView>(R.id.titleText).setText("评价")

                // The string template turns a missing extra into the text "null" instead of
                // leaving orderId empty.
                orderId = "${getIntent().getStringExtra("orderId")}"

                noEvaluateFragment = NoEvaluateFragment()
                val bundle = Bundle()
                bundle.putSerializable("orderId", orderId)
                bundle.putSerializable("type", 0)
                noEvaluateFragment?.setArguments(bundle)

                map.put(0, noEvaluateFragment!!)

                findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = map.size
                findViewById<ViewPager>(R.id.viewPager)?.adapter = PageAdapter(supportFragmentManager, map.size, map)
            }
        }
    }

    override fun initData() {

    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        storeEvaluateListTabBarView?.storeEvaluateListTabBarViewCallback = (object : StoreEvaluateListTabBarView.StoreEvaluateListTabBarViewCallback {
            override fun onClickCallback(index: Int) {
                // Tab indexes start at 1, so tapping tab 2 shows position 1, the evaluated page.
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index - 1)
            }
        })

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
    }


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {

        // Converts back to the tab bar's 1-based index: selecting position 0 styles tab 1.
        storeEvaluateListTabBarView?.initBarStyle(position + 1)

    }

    override fun finish() {
        super.finish()

        // super.finish has already run, so an exception while detaching the listener is only
        // printed and does not keep the activity from closing.
        try {
            findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}

package com.landelia.android.activity.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.landelia.android.R
import com.landelia.android.activity.message.fragment.NewsFragment
import com.landelia.android.activity.message.fragment.SystematicFragment
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.message.view.SystematicHeadTabBarView
import com.landelia.android.base.BaseActivity
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class SystematicActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    var fragment1: NewsFragment? = null
    var fragment2: SystematicFragment? = null

    var hashMap = HashMap<Int, Fragment>()

    var openType = 0 //1:打开第一页 2:打开第二页

    var systematicHeadTabBarView: SystematicHeadTabBarView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        QMUIStatusBarHelper.translucent(this) // 沉浸式状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this) // 沉浸式状态栏颜色
        init(this, R.layout.activity_systematic)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).setText("系统消息")

        openType = intent.getIntExtra("openType", 0)

        fragment1 = NewsFragment()
        fragment2 = SystematicFragment()

        hashMap[0] = fragment1!!
        hashMap[1] = fragment2!!

        findViewById<ViewPager>(R.id.viewPager).setAdapter(PageAdapter(supportFragmentManager, hashMap.size, hashMap))
        systematicHeadTabBarView = SystematicHeadTabBarView(context)
        systematicHeadTabBarView?.initView()
        findViewById<LinearLayout>(R.id.headView).addView(systematicHeadTabBarView?.getView())
    }

    override fun initData() {
        when(openType) {
            1 -> {
                systematicHeadTabBarView?.initBarStyle(1)
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)
                systematicHeadTabBarView?.setUnreadCount1(0)
                systematicHeadTabBarView?.setUnreadCount2(UnreadMsgManager.getSystem())
            }
            2 -> {
                systematicHeadTabBarView?.initBarStyle(2)
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1)
                systematicHeadTabBarView?.setUnreadCount1(UnreadMsgManager.getActive())
                systematicHeadTabBarView?.setUnreadCount2(0)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        systematicHeadTabBarView?.initBarStyle(position+1)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        systematicHeadTabBarView?.setSystematicHeadTabBarViewCallback(object : SystematicHeadTabBarView.SystematicHeadTabBarViewCallback {
            override fun onClickCallback(index: Int) {
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(index-1)
                when (findViewById<ViewPager>(R.id.viewPager).getCurrentItem()) {
                    0 -> systematicHeadTabBarView?.setUnreadCount1(0)
                    1 -> systematicHeadTabBarView?.setUnreadCount2(0)
                }
            }
        })

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
    }

    override fun finish() {
        super.finish()
        try {
            findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun Start(context: Context?, openType: Int) {
            val intent = Intent(context, SystematicActivity::class.java)
            intent.putExtra("openType", openType)
            context?.startActivity(intent)
        }
    }
}

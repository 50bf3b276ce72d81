/*
 * Hosts a two-page ViewPager, with the doctor fragment at index 0 and the hospital fragment at
 * index 1, a tab bar view in the header, and a floating window added over the content. The launch
 * intent's openType picks the starting page. An optional doctorId makes the doctor fragment open
 * its launch dialog. The tab bar and the pager stay in step both ways: a tab click sets the pager
 * item, and a page change restyles the tab bar. Tabs count from 1 while pages count from 0.
 */
package com.landelia.android.activity.consultDiagnose

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.fragment.ConsultDoctorFragment
import com.landelia.android.activity.consultDiagnose.fragment.ConsultHospitalFragment
import com.landelia.android.activity.consultDiagnose.view.ConsultDiagnoseFloatingWindow
import com.landelia.android.activity.consultDiagnose.view.ConsultDiagnoseMainHeadTabBarView
import com.landelia.android.base.BaseActivity
import com.landelia.android.view.PageAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 面诊首页：找医生（发起面诊）和找医院（挂号问诊）两页
 */
class ConsultDiagnoseMainActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * Created on first use. onCreate registers it, and both finish and onDestroy unregister it,
     * each inside a try so that an exception is only printed.
     */
    private val floating by lazy {
        ConsultDiagnoseFloatingWindow(activity)
    }

    private var consultDiagnoseMainHeadTabBarView: ConsultDiagnoseMainHeadTabBarView? = null
    private var consultDoctorFragment: ConsultDoctorFragment? = null
    private var consultHospitalFragment: ConsultHospitalFragment? = null
    /**
     * Maps page index to fragment and is handed to PageAdapter; its size of 2 is the page count.
     */
    private val hashMap = HashMap<Int, Fragment>()

    private var openType = 0 //0:找医生 1:找医院
    private var doctorId = "" //打开后直接对该医生发起面诊

    companion object {
        /**
         * @param openType 0:找医生 1:找医院
         */
        fun Start(context: Context?, openType: Int = 0) {
            val intent = Intent(context, ConsultDiagnoseMainActivity::class.java)
            intent.putExtra("openType", openType)
            context?.startActivity(intent)
        }

        /**
         * Opens the doctor page with the launch dialog of that doctor.
         */
        fun StartForDoctor(context: Context?, doctorId: String) {
            val intent = Intent(context, ConsultDiagnoseMainActivity::class.java)
            intent.putExtra("openType", 0)
            intent.putExtra("doctorId", doctorId)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_consult_diagnose_main)

        floating.initData()
        floating.register()
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "面诊"
        // A missing extra defaults to page 0 and no doctor. Start never puts doctorId, so only
        // StartForDoctor leads to the launch dialog.
        openType = intent.getIntExtra("openType", 0)
        doctorId = intent.getStringExtra("doctorId") ?: ""

        consultDoctorFragment = ConsultDoctorFragment()
        consultHospitalFragment = ConsultHospitalFragment()
        // Keys 0 and 1 are the pager positions. The fragments are also kept in fields so that
        // initData can reach the doctor fragment directly.
        hashMap[0] = consultDoctorFragment!!
        hashMap[1] = consultHospitalFragment!!
        findViewById<ViewPager>(R.id.viewPager).adapter = PageAdapter(supportFragmentManager, hashMap.size, hashMap)

        consultDiagnoseMainHeadTabBarView = ConsultDiagnoseMainHeadTabBarView(context)
        consultDiagnoseMainHeadTabBarView?.initView()
        findViewById<LinearLayout>(R.id.headView).addView(consultDiagnoseMainHeadTabBarView?.view)

        // Adds the floating window's view on top of the activity content, using the layout params
        // it supplies.
        addContentView(floating.view, floating.getLayoutParams())
    }

    override fun initData() {
        // Any openType other than 1 falls back to the doctor page. The tab bar is given index + 1,
        // so openType 1 means pager item 1 and tab 2.
        val index = if (openType == 1) 1 else 0
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
        consultDiagnoseMainHeadTabBarView?.initBarStyle(index + 1)

        if (!TextUtils.isEmpty(doctorId)) {
            // Relies on consultDoctorFragment, created in initView, and on the activity being
            // passed in for the dialog.
            consultDoctorFragment?.openLaunchDiagnoseDialog(activity, doctorId)
        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        consultDiagnoseMainHeadTabBarView?.consultDiagnoseMainHeadTabBarViewCallback =
            object : ConsultDiagnoseMainHeadTabBarView.ConsultDiagnoseMainHeadTabBarViewCallback {
                override fun onClickCallback(index: Int) {
                    // Tab indices start at 1, so tab 2 selects pager item 1.
                    findViewById<ViewPager>(R.id.viewPager).currentItem = index - 1
                }
            }

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // Keeps the tab bar in step when the user swipes; page 0 styles tab 1.
        consultDiagnoseMainHeadTabBarView?.initBarStyle(position + 1)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun finish() {
        super.finish()
        try {
            // The page listener is removed and the floating window unregistered as soon as finish
            // is called, before the activity is destroyed.
            findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(this)
            floating.unRegister()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        try {
            // Also runs here, before super.onDestroy, so the floating window is unregistered even
            // when the activity is destroyed without finish being called.
            floating.unRegister()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}

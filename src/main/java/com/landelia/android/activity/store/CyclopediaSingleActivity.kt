/*
 * Shows a single screen that hosts a new HomeCyclopediaFragment in the frameLayout container, with
 * a translucent, light-mode status bar. The back button finishes it, and other screens open it
 * through the companion Start.
 */
package com.landelia.android.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.homeFragment.HomeCyclopediaFragment
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 百科单页界面
 */
class CyclopediaSingleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_cyclopedia_single)
    }

    override fun initView() {
        // commitAllowingStateLoss does not throw if the activity state is already saved. Each call
        // puts a fresh fragment instance into the container.
        this.supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, HomeCyclopediaFragment()).commitAllowingStateLoss()
    }

    override fun initData() {
    }

    override fun initClick() {
        this.findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    companion object {
        fun Start(context: Context) {
            val intent = Intent(context, CyclopediaSingleActivity::class.java)
            context.startActivity(intent)
        }
    }

}

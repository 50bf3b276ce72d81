/*
 * Shows the first login choice screen: tapping loginBt opens LoginActivity and tapping casualBt
 * opens MainActivity, with nothing loaded or prepared in initView or initData. Start is the entry
 * point other screens use to reach it.
 */
package com.landelia.android.activity.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.landelia.android.MainActivity
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class FirstLoginActivity : BaseActivity() {
    companion object {
        /**
         * 跳转函数
         */
        fun Start(activity: Activity?) {
            // The intent is built even when activity is null; the safe call below then skips the
            // launch, so a null caller simply gets no navigation.
            val intent = Intent(activity, FirstLoginActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent with dark icons before init is given the layout.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_first_login)
    }

    override fun initView() {

    }

    override fun initClick() {
        findViewById<TextView>(R.id.loginBt).setOnClickListener(object :
            NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                LoginActivity.Start(activity)
            }
        })
        findViewById<TextView>(R.id.casualBt).setOnClickListener(object :
            NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MainActivity.Start(activity)
            }
        })
    }

    override fun initData() {

    }

}

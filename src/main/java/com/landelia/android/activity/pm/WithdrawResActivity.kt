/*
 * Shows the result screen that WithdrawActivity opens after a successful withdrawal request. It
 * sets the title, loads no data and closes when back is tapped.
 */
package com.landelia.android.activity.pm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class WithdrawResActivity : BaseActivity() {
    companion object {
        /**
         * No extras are passed, so the screen shows the same content for every request.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, WithdrawResActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_withdraw_res)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "提现结果"
    }

    override fun initData() {

    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }
}

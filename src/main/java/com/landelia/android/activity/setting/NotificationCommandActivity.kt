/*
 * Shows the message-settings screen, where a switch mirrors whether the system allows this app's
 * notifications. The switch is never saved from here. Tapping it or the row opens the system
 * notification settings. onResume then re-reads the real state, so the switch is corrected when
 * the user returns.
 */
package com.landelia.android.activity.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.NotificationUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class NotificationCommandActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_notification_commandk)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "消息设置"
    }

    override fun onResume() {
        super.onResume()
        // A click on a SwitchCompat flips it on screen before settings open. This reset on return
        // puts it back to the actual permission state.
        findViewById<SwitchCompat>(R.id.switch1).isChecked = NotificationUtil.isNotifyEnabled(context)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.messageNotificationBt).setOnClickListener {
            NotificationUtil.openSetting(activity)
        }
        findViewById<SwitchCompat>(R.id.switch1).setOnClickListener {
            NotificationUtil.openSetting(activity)
        }
    }

    override fun initData() {

    }

    companion object {
        fun Start(activity: Context?) {
            val intent: Intent? = Intent(activity, NotificationCommandActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}

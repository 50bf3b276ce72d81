/*
 * Builds the StatusBarNotificationConfig the NIM SDK uses for status-bar notifications. Taps open
 * StartActivity, the small icon is tinted, and a raw-resource sound plays. Notifications are fully
 * folded and still alert during do-not-disturb hours, with a green LED and a badge.
 */
package com.landelia.android.activity.message.push

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.StartActivity
import com.netease.nimlib.sdk.NotificationFoldStyle
import com.netease.nimlib.sdk.StatusBarNotificationConfig

class MyNotificationConfigManager {
    //状态栏通知栏样式配置相关
    fun loadStatusBarNotificationConfig(context: Context): StatusBarNotificationConfig {
        val config = StatusBarNotificationConfig()
        config.notificationEntrance =
            StartActivity::class.java // 点击后打开的界面

        config.notificationSmallIconId = R.mipmap.login_new_1 // 通知栏小图标
        config.notificationColor =
            ContextCompat.getColor(context, R.color.mainColor1) //小图标的颜色


        // 通知铃声的URI字符串
        config.notificationSound =
            "android.resource://com.landelia.android/raw/msg"

        config.notificationFoldStyle = NotificationFoldStyle.ALL
        config.downTimeEnableNotification = true // 是否在勿扰时间开启消息通知
        config.ledARGB = Color.GREEN // 呼吸灯颜色
        // Together with ledOffMs, one blink cycle lasts 1000 + 1500 = 2500 ms.
        config.ledOnMs = 1000 // 呼吸灯亮时持续时间
        config.ledOffMs = 1500 // 呼吸灯熄灭时持续时间
        config.showBadge = true // 是否显示角标
        return config
    }
}

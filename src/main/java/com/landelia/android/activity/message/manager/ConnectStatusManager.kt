/*
 * Turns NIM online status into four integer codes for a screen, delivered through
 * connectStatusManagerCallback: LOGINED gives 0, LOGINING gives 1, NET_BROKEN gives 2 and
 * CONNECTING gives 3. Unlike APPConnectStatusManager, each instance has its own observer, which is
 * attached by onRegister and removed by onUnRegister. Kicked-out states and every other code
 * produce no callback.
 */
package com.landelia.android.activity.message.manager

import com.landelia.android.utils.LogUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver

/**
 * IM 连接状态监听
 */
class ConnectStatusManager {
    interface ConnectStatusManagerCallback {
        fun onConnectStatusCallback(code: Int)  //0:连接成功 1.连接中 2.网络断开 3.网络连接中
    }

    //回调监听器
    var connectStatusManagerCallback: ConnectStatusManagerCallback? = null

    private val connectStatusManager = NIMClient.getService(AuthServiceObserver::class.java)
    private val connectStatusObserver = object : Observer<StatusCode> {
        override fun onEvent(code: StatusCode?) {
            if (code == null) return
            LogUtils.e("codes", code.value.toString())
            // Kicked-out states return before the when, so the screen gets no code for them.
            if (code.wontAutoLogin()) {
                //在其他地方登录，被踢不自动登录
                return
            }
            when (code) {
                StatusCode.NET_BROKEN ->
                    //网络连接断开
                    connectStatusManagerCallback?.onConnectStatusCallback(2)
                StatusCode.CONNECTING ->
                    //网络连接中
                    connectStatusManagerCallback?.onConnectStatusCallback(3)
                StatusCode.LOGINING -> {
                    //连接中
                    LogUtils.e("im状态", "连接中...")
                    connectStatusManagerCallback?.onConnectStatusCallback(1)
                }
                StatusCode.LOGINED -> {
                    //连接成功
                    LogUtils.e("im状态", "连接成功")
                    connectStatusManagerCallback?.onConnectStatusCallback(0)
                }
                else -> {
                }
            }
        }
    }

    fun onRegister() {
        //注册，销毁的时候 需要销毁掉
        connectStatusManager.observeOnlineStatus(connectStatusObserver, true)
    }

    fun onUnRegister() {
        connectStatusManager.observeOnlineStatus(connectStatusObserver, false)
    }
}

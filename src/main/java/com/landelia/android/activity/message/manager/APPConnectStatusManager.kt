/*
 * Watches the NIM SDK online status through one app-wide observer held in the companion object.
 * When the SDK reports a state that won't auto-login, such as being kicked by a login elsewhere,
 * or reports UNLOGIN, it reloads the user's profile, but only if UserTokenManager still says the
 * user is logged in. onRegister must be called once to attach the observer. All other status codes
 * are ignored.
 */
package com.landelia.android.activity.message.manager

import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.UpdateUserMessageManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver

/**
 * 检查本地账号登录状态
 */
class APPConnectStatusManager {
    companion object {
        private val connectStatusManager = NIMClient.getService(AuthServiceObserver::class.java)
        private val connectStatusObserver = object : Observer<StatusCode> {
            override fun onEvent(code: StatusCode?) {
                if (code == null) return
                LogUtils.e("codes", code.value.toString())
                // This check runs before the when, so kicked-out states are handled here even
                // though they are not UNLOGIN.
                if (code.wontAutoLogin()) {
                    //在其他地方登录，被踢不自动登录
                    examineLoginStatus()
                    return
                }

                when (code) {

                    StatusCode.UNLOGIN ->
                        //用户未登录，检查本地登录状态
                        examineLoginStatus()

                    else ->
                        return
                }
            }
        }

        fun onRegister() {
            //注册，销毁的时候 需要销毁掉
            connectStatusManager.observeOnlineStatus(
                connectStatusObserver,
                true
            )
        }

        private fun onUnRegister() {
            connectStatusManager.observeOnlineStatus(
                connectStatusObserver,
                false
            )
        }

        private fun examineLoginStatus() {
            // Without a local login, nothing is fetched, so a user who never logged in is left
            // alone.
            if (UserTokenManager.isLogin()) {
                UpdateUserMessageManager().getUserMessage(false)
            }
        }
    }
}

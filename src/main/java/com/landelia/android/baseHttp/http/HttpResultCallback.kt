/*
 * Turns server result codes and request failures into user feedback and a single forced logout.
 * onNext receives the server's own result code and message and returns whether the caller should
 * treat the result as success. onError classifies a thrown error by type and shows a matching
 * toast or log entry. logout, which HttpMethodManger's interceptor also calls from response
 * headers, clears the account and opens the logout flow on the current top activity. A shared flag
 * makes logout run only once until something else resets it.
 */
package com.landelia.android.baseHttp.http

import android.app.Activity
import com.landelia.android.MyApplication
import com.landelia.android.baseHttp.manager.LogoutManager
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络请求结果处理.
 *
 */
class HttpResultCallback {
    companion object {

        /**
         * Set by logout, so repeated logout calls do nothing until LoginActivity finishes and resets it.
         */
        var isGoToLoginActivity = false

        fun onNext(code: Int, msg: String): Boolean {
            LogUtils.e("http请求返回自定义code", code.toString())
            /**判断服务器返回code  */
            return when (code) {
                // Code 0 is the only success; every other code returns false.
                0 -> true
                403 -> {
                    LogoutManager.clearAccountMessage()
                    ToastManager.imageToastError("请重新登录")
                    false
                }
                // These codes fail without a toast or log, so the caller alone decides what the
                // user sees.
                10008, 10050, 10061, 13112-> {
                    false
                }
                else -> {
                    /**其他情况，将对应的错误信息提示给用户  */
                    ToastManager.imageToastError(msg)
                    LogUtils.e("错误1", msg)
                    false
                }
            }
        }

        /**
         * 服务器通知客户重新登录..
         */
        fun logout(logoutType: Int) {
            // The flag is set before the top-activity check, so with no top activity the account
            // is still cleared, no logout screen opens, and later calls do nothing.
            if (!isGoToLoginActivity) {
                isGoToLoginActivity = true
                LogoutManager.clearAccountMessage()
                if (MyApplication.getInstances().topActivity != null) {
                    val topActivity: Activity = MyApplication.getInstances().topActivity
                    LogoutManager.Logout(
                        topActivity,
                        false,
                        logoutType
                    )
                }
            }
        }

        fun onError(e: Throwable) {
            try {
                if (e is HttpException) {
                    // An HTTP 403 goes through logout with type 3, while a server result code of
                    // 403 in onNext only clears the account and shows a toast.
                    if (e.response().code() == 403) {
                        logout(3)
                    } else {
                        ToastManager.imageToastError(
                            "发生了错误：" + e.response().code()
                        )
                    }
                } else if (e is NullPointerException) {
                    // 空指针异常
                    LogUtils.e("其他错误", "NULL")
                    ToastManager.imageToastWarn("空指针异常")
                } else if (e is SocketTimeoutException) {
                    LogUtils.e("请求状态" + e.javaClass.name, "超时")
                    ToastManager.imageToastWarn("请求超时，请稍后再试。")
                } else if (e is ConnectException) {
                    LogUtils.e("网络出错" + e.javaClass.name, "TRUE")
                    ToastManager.imageToastWarn("网络出错，请检查是否有网络。")
                } else if (e is UnknownHostException) {
                    LogUtils.e("没网" + e.javaClass.name, "TRUE")
                    ToastManager.imageToastWarn("网络出错，网络不可用。")
                } else if (e is RuntimeException) {
                    LogUtils.e("其他错误1" + e.javaClass.name, e.message.toString())
                } else {
                    LogUtils.e("其他错误2" + e.javaClass.name, e.message.toString())
                    ToastManager.imageToastWarn(e.message.toString())
                }
            } catch (ex: Exception) { // 保护过度
                ex.printStackTrace()
            }
        }
    }
}

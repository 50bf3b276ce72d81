/*
 * Ends the user's session: it disconnects instant messaging, optionally tells the server the
 * account has signed out, wipes the stored token and profile, then opens the login screen. The
 * server request is sent asynchronously with empty callbacks, so local data is cleared whether or
 * not that call succeeds. Sign-out must run before the stored account is wiped, because it reads
 * the account ID from it.
 */
package com.landelia.android.baseHttp.manager

import android.content.Context
import com.landelia.android.MyApplication
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.message.IMManager
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.ResultCallbackListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Sign

class LogoutManager {
    companion object {
        /**
         * 清除用户个人信息
         */
        fun clearAccountMessage() {
            UserTokenManager.saveAccountMessage(MyApplication.getContext(),null)
        }

        /**
         * 调整登录并注销
         * @param context
         */
        fun Logout(context: Context) {
            // Defaults to notifying the server, and passes logout type 0 through to the login
            // screen.
            Logout(context,true,0)
        }
        /**
         * 调整登录并注销
         * @param context
         */
        fun Logout(context: Context,isSignout:Boolean,logoutType:Int) {
            IMManager.logout()
            // This has to happen before the token is cleared below, since signout reads the
            // account ID from the stored token.
            if (isSignout){
                signout(context)
            }
            UserTokenManager.saveAccountMessage(context,null)
            UserMessageManager.saveUserMessage(context,null)
            // The login screen is opened only after both stores are emptied, so it starts with no
            // account or profile saved.
            LoginActivity.Start(context,logoutType)
        }

        /**
         * 注销
         */
        private fun signout(context: Context) {
            val accountMessage = UserTokenManager.getAccountMessage(context)
            // With no stored account, the nullable accountId turns into the text "null" through
            // toString(), and that text is what gets sent.
            val reqData = Sign.SignOutReq.newBuilder().setAccountId(accountMessage?.accountId.toString()).build()
            // The request is serialized to raw bytes and posted as an octet-stream body.
            val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), reqData.toByteArray())
            // 注销结果无需处理
            val callback = object : ResultCallbackListener<Sign.SignOutResp>() {
                override fun onComplete() {}
                override fun onError(e: Throwable) {}
                override fun onNext(t: Sign.SignOutResp) {}
                override fun onSubscribe(d: Disposable) {}
            }
            // The network call runs on the IO scheduler and the callbacks run on the main thread.
            // The returned Disposable is not kept.
            HttpMethodManger.getInstances().apiService.signout(requestBody)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(callback)
        }
    }
}

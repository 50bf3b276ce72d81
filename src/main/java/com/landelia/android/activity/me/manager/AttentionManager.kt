/*
 * Sends follow and unfollow requests, and follow-status queries, for hospitals, doctors and users.
 * Each public entry point only fixes a numeric type code and forwards to one of two private
 * request builders. Both builders check the login state first, then serialize a request message
 * into the request body. They hand an RxJava chain, subscribed on the io scheduler and observed on
 * the main thread, to HttpMethodManger.start together with an inline observer. Results reach the
 * caller through the two nested callback interfaces, and a successful unfollow also posts an
 * EventBus MessageEvent.
 */
package com.landelia.android.activity.me.manager

import com.landelia.android.MyApplication
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.ToastManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import wellalia.Attention.AddOrCancelAttentionReq
import wellalia.Attention.AddOrCancelAttentionResp
import wellalia.Attention.IsAttentionReq
import wellalia.Attention.IsAttentionResp

/**
 * Used only through its companion object; apart from that, the class holds nothing but the two
 * callback interfaces.
 */
class AttentionManager {

    companion object {

        /**
         * Follows (isAdd true) or unfollows the hospital with objectId using type code 1; the
         * callback gets true only when the response passes HttpResultCallback.onNext.
         */
        fun attentionForHospital(isAdd : Boolean, objectId: String, attentionCallback : AttentionManagerAttentionCallback?) {
            addorcancel(1, isAdd, objectId, attentionCallback)
        }
        fun attentionForDoctor(isAdd : Boolean, objectId: String, attentionCallback : AttentionManagerAttentionCallback?) {
            addorcancel(2, isAdd, objectId, attentionCallback)
        }
        fun attentionForUser(isAdd : Boolean, objectId: String, attentionCallback : AttentionManagerAttentionCallback?) {
            addorcancel(3, isAdd, objectId, attentionCallback)
        }
        /**
         * Overload for callers that don't need the outcome: failures still go through
         * HttpResultCallback.onError, but nothing is reported back.
         */
        fun attentionForUser(isAdd : Boolean, objectId: String) {
            addorcancel(3, isAdd, objectId , null)
        }

        /**
         * The callback runs only on a successful response, never when logged out, on a network
         * error or when the response carries a failing error code.
         */
        fun isAttentionHospital(hospitalId : String, callback : AttentionManagerIsAttentionCallback?) {
            isattention(1, hospitalId, callback)
        }
        fun isAttentionDoctor(doctorId : String, callback : AttentionManagerIsAttentionCallback?) {
            isattention(2, doctorId, callback)
        }
        fun isAttentionUser(userId : String, callback : AttentionManagerIsAttentionCallback?) {
            isattention(3, userId, callback)
        }

        /**
         * Shared follow and unfollow path: type is the code chosen by the public wrapper, and
         * isAdd becomes an attention count of 1 or -1. For example, attentionForDoctor(false, id,
         * cb) sends type 2 with count -1.
         */
        private fun addorcancel(type : Int, isAdd : Boolean, objId: String, callback : AttentionManagerAttentionCallback?) {
            //没有登录的情况下
            if(!UserTokenManager.isLogin()) {
                // When logged out, no request is sent and the callback is not called. The user is
                // warned and, if a top activity exists, taken to the login screen.
                ToastManager.imageToastWarn("需要登录")
                MyApplication.getInstances().getTopActivity()?.let { LoginActivity.StartCanBack(it) }
                return
            }
            val req = AddOrCancelAttentionReq.newBuilder()
                .setType(type) //1 医院 2 医生 3 用户
                .setObjectId(objId)
                .setAttentionNum(if (isAdd) 1 else -1) //1 关注 -1 取消
                .build()
            // The body is the request message's serialized bytes, tagged as a generic binary
            // stream.
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val msgObserver: ResultCallbackListener<AddOrCancelAttentionResp> = object : ResultCallbackListener<AddOrCancelAttentionResp>() {
                override fun onSubscribe(d: Disposable) {

                }
                // On a network or parse failure, the shared error handling runs first, then the
                // caller hears false.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    callback?.onCallback(false)
                }
                override fun onComplete() {

                }
                override fun onNext(response: AddOrCancelAttentionResp) {
                    val errCode = response.getBase().getErrCode()
                    val errMsg = response.getBase().getErrMsg()
                    // HttpResultCallback.onNext decides from the base error code and message
                    // whether the call succeeded; on false, the caller gets false and no event is
                    // posted.
                    if (!HttpResultCallback.onNext(errCode, errMsg)) {
                        callback?.onCallback(false)
                        return
                    }
                    callback?.onCallback(true)
                    //发送消息
                    if (!isAdd) {
                        // Only a successful cancel posts the CancelAttention event, with the type
                        // code as its payload; a successful follow posts nothing.
                        EventBus.getDefault().post(MessageEvent("CancelAttention", type))
                    }
                }
            }
            // The request runs on the io scheduler, and the observer's methods run on the main
            // thread, so callbacks can touch views directly.
            HttpMethodManger.getInstances().apiService.addorcancels(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .let {
                    HttpMethodManger.getInstances().start(
                        it,
                        msgObserver)
                }
        }

        private fun isattention(type : Int,objId: String, callback : AttentionManagerIsAttentionCallback?) {
            //没有登录的情况下
            if(!UserTokenManager.isLogin()) {
                // Unlike addorcancel, a logged-out user gets no prompt and the callback is never
                // invoked, so the caller's UI keeps whatever state it already had.
                return
            }

            val req = IsAttentionReq.newBuilder()
                .setType(type) //1 医院 2 医生 3 用户
                .setTargetId(objId)
                .build()

            val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

            val msgObserver: ResultCallbackListener<IsAttentionResp> = object : ResultCallbackListener<IsAttentionResp>() {
                override fun onSubscribe(d: Disposable) {

                }
                // Failures go only to the shared handler. The caller's callback is not invoked
                // here, nor when onNext sees a failing error code.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
                override fun onComplete() {

                }
                override fun onNext(response: IsAttentionResp) {
                    val errCode = response.getBase().getErrCode()
                    val errMsg = response.getBase().getErrMsg()
                    if (!HttpResultCallback.onNext(errCode, errMsg)) {
                        return
                    }

                    // Exceptions thrown while reading the flag or inside the caller's callback are
                    // caught and printed here instead of leaving onNext.
                    try {
                        callback?.onIsAttentionCallback(response.getIs())
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }
            HttpMethodManger.getInstances().apiService.isattention(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .let {
                    HttpMethodManger.getInstances().start(
                        it,
                        msgObserver)
                }

        }

    }

    /////////////////////////////////////    回调接口  //////////////////////////////////////////

    interface AttentionManagerIsAttentionCallback {
        fun onIsAttentionCallback(isAttention : Boolean)
    }
    interface AttentionManagerAttentionCallback {
        /**
         * The argument reports whether the request succeeded, not the resulting follow state: a
         * successful unfollow also passes true.
         */
        fun onCallback(isAttention : Boolean)
    }

}

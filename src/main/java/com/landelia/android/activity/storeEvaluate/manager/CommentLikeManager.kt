/*
 * Sends a like or an unlike for one comment to the server as a protobuf request body. Users who
 * are not logged in are sent to the login screen instead. The request runs on the io scheduler and
 * delivers its result on the main thread. Errors and the response's base error fields are passed
 * to HttpResultCallback.
 */
package com.landelia.android.activity.storeEvaluate.manager

import android.content.Context
import com.landelia.android.MyApplication
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Comment

class CommentLikeManager {
    companion object {
        fun addorcancellike(commentId:Int,like:Boolean){
            // Without a login no request is made: the login screen opens from the current top
            // activity and the method returns.
            if(!UserTokenManager.isLogin()) {
                LoginActivity.StartCanBack((MyApplication.getInstances().topActivity as Context))
                return
            }
            val req = Comment.AddOrCancelCommentLikeReq.newBuilder()
                .setItemCommentId(commentId)
                .setLikeNum(if(like) 1 else -1)
                .build()

            //1.请求参数封装
            val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"),req.toByteArray())
            val observable = HttpMethodManger.getInstances().getApiService().addorcancellike(requestBody)
                .subscribeOn(Schedulers.io())               //当前事件在io线程中执行
                .unsubscribeOn(Schedulers.io())             //接触订阅在io线程中执行
                .observeOn(AndroidSchedulers.mainThread())  //子线程回调到主线程中


            HttpMethodManger.getInstances().start(observable,object : ResultCallbackListener<Comment.AddOrCancelCommentLikeResp>(){
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onNext(t: Comment.AddOrCancelCommentLikeResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // Only the base error code and message are read from the response and handed
                    // to HttpResultCallback.onNext.
                    if(HttpResultCallback.onNext(errCode, errMsg)) {
                        return
                    }
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onComplete() {

                }
            })
        }
    }
}

/*
 * Sends usage statistics to the server as protobuf requests, keyed by a unique id held in onlyKey.
 * init must run first: it loads the stored id from UserTokenManager or, when none is stored, asks
 * the server for one through getuniqueid. Each statistics method passes a fixed type code to
 * addpushreport, which serializes the request, sends it on the io scheduler and ignores the reply.
 * The id fetch is asynchronous, so reports made before it answers are dropped rather than queued.
 */
package com.landelia.android.reported

import android.text.TextUtils
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Common
import wellalia.Customer

class AppDataReportedManager {

    companion object {

        /**
         * Stays empty until init loads a stored id or the server returns one, and every report is
         * skipped while it is empty.
         */
        var onlyKey: String = ""
        /**
         * 初始化调用
         */
        fun init() {
            if (TextUtils.isEmpty(UserTokenManager.getOnlyKey())) {
                getuniqueid()
            } else {
                onlyKey = UserTokenManager.getOnlyKey()
            }
        }


        /**
         * 上报打开app
         */
        fun statisticsOpenApp() {
            addpushreport(1, onlyKey, 0)
        }

        /**
         * 上报确认下单
         */
        fun statisticsAffirmOrder() {
            addpushreport(7, onlyKey, 0)
        }

        /**
         * 上报使用时长
         * @param time 使用时长
         */
        fun statisticsUseTime(time: Long) {
            // toInt keeps only the low 32 bits, so a duration above Int.MAX_VALUE wraps to a
            // different, possibly negative, number.
            addpushreport(11, onlyKey, time.toInt())
        }

        /**
         * The onlyKey parameter shadows the companion field; callers pass that field, so its value
         * is read at the time of the call.
         */
        private fun addpushreport(type: Int, onlyKey: String, useTotalTime: Int) {

            // Without an id the call returns without sending and without retrying.
            if (TextUtils.isEmpty(onlyKey)) return
            val reportedReq = Customer.AddPushReportReq.newBuilder()
                    .setType(type)
                    .setUniqueId(onlyKey)
                    .setUseTotalTime(useTotalTime)
                    .build()
            val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), reportedReq.toByteArray())
            val observable: Observable<Customer.AddPushReportResp> =
                    HttpMethodManger.instances.getApiService().addpushreport(requestBody)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
            // Every callback is empty, so neither a successful response nor a network error has
            // any effect on the app.
            HttpMethodManger.instances.start(observable, object : ResultCallbackListener<Customer.AddPushReportResp>() {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Customer.AddPushReportResp) {

                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
        }

        private fun getuniqueid() {

            val uniqueIdReq = Common.GetUniqueIdReq.newBuilder()
                    .setType(1)
                    .build()
            val requestBody = RequestBody.create(
                    MediaType.parse("application/octet-stream"),
                    uniqueIdReq.toByteArray()
            )

            val observable: Observable<Common.GetUniqueIdResp> =
                    HttpMethodManger.instances.getApiService().getuniqueid(requestBody)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.instances.start(observable, object : ResultCallbackListener<Common.GetUniqueIdResp>() {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Common.GetUniqueIdResp) {
                    // Goes on only when HttpResultCallback.onNext accepts the errCode and errMsg
                    // from the response base; otherwise onlyKey stays empty.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                    onlyKey = t.uniqueId
                    // Saving the id lets the next init read it back instead of asking the server
                    // again.
                    UserTokenManager.saveOnlyKey(t.uniqueId)
                }

                override fun onError(e: Throwable) {
                    // No retry happens here, so reporting stays disabled until init is called
                    // again.
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {

                }

            })

        }

    }


}

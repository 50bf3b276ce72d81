/*
 * Fetches the ad configuration for the selected city and reports ad clicks, sending each request
 * as a protobuf body through the shared API service. The work runs on the io scheduler and results
 * arrive on the main thread. getData keeps only the entries for the requested location type, at
 * most ten, and hands them to the callback. clickAd only checks the click report for a server
 * error. Neither path keeps state, and failures go to HttpResultCallback.onError without reaching
 * the callback.
 */
package com.landelia.android.utils

import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.City

class AdvertisingUtils {
    companion object {

        fun getData(type: Int, callback: AdvertisingUtilsCallback?) {
            queryadtask(type, callback)
        }

        //广告点击上报
        fun clickAd(adId: Int) {
            adtaskclick(adId)
        }


        /**
         * 广告配置查询
         */
        private fun queryadtask(type: Int, callbackTemp: AdvertisingUtilsCallback?) {
            // The city code is read from the selected city at call time, so the ads follow the
            // user's current city choice.
            val req = City.QueryAdTaskRequest.newBuilder().setCityId(LocationUtils.getSelectCityMsg().cityCode).build()
            // The protobuf bytes are sent as a raw octet-stream body.
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val observable = HttpMethodManger.getInstances().getApiService().queryadtask(body)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<City.QueryAdTaskResponse>() {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: City.QueryAdTaskResponse) {
                    // A false result means the server reported an error. The callback is then
                    // never called, so callers get no list at all, not even an empty one.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }

                    LogUtils.e("广告", HttpMethodManger.getGson().toJson(t.dataList))

                    val listTemp = ArrayList<City.QueryAdTask>()
                    for (model in t.dataList) {
                        // Entries for other locations are skipped before the size check. For
                        // example, with type 2 and twelve location-2 entries, the first ten are
                        // passed on and the loop stops at the eleventh.
                        if (model.location != type) {
                            continue
                        }
                        if (listTemp.size >= 10) {
                            break
                        }
                        listTemp.add(model)
                    }

                    // With a null callback the filtered list is only logged and then dropped.
                    if (callbackTemp != null) {
                        callbackTemp.onGetConfig(listTemp)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
        }

        private fun adtaskclick(adId: Int) {
            val req = City.AdTaskClickRequest.newBuilder().setAdId(adId).build()
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val observable = HttpMethodManger.getInstances().getApiService().adtaskclick(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<City.AdTaskClickResponse>() {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: City.AdTaskClickResponse) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
        }

    }

    /**
     * Receives the filtered list, which may be empty, on the main thread.
     */
    interface AdvertisingUtilsCallback {
        fun onGetConfig(list: ArrayList<City.QueryAdTask>)
    }

}

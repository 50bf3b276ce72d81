/*
 * Asks the server whether a city is open and reports the answer over EventBus instead of returning
 * it. The protobuf request is sent as raw bytes, the call runs on the io scheduler, and the result
 * is handled on the main thread. type picks the event name: 1 posts "CityIsOpen" and 2 posts
 * "SelectCityIsOpen". The payload is a SelectCityModel only when openFlag is 2, and null
 * otherwise. Callers must subscribe to those names.
 */
package com.landelia.android.activity.mainFragment.manager

import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import wellalia.City

class StoreFragmentLocationManager {
    companion object {
        /**
         * 查询城市是否开通
         * type：1.定位时查询 2.点击切换城市查询
         * cityCodeStr:城市码
         */
        fun querycityopenflag(type: Int, cityCodeStr: String) {
            // The request carries only the city code string.
            val request = City.QueryCityOpenFlagRequest
                .newBuilder()
                .setCityCode(cityCodeStr)
                .build()



            // octet-stream matches the body, which is the serialized protobuf bytes and not JSON.
            val body: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                request.toByteArray()
            )
            // Observing on the main thread means onNext and onError run there, so every EventBus
            // post below comes from the main thread.
            val observable: Observable<City.QueryCityOpenFlagResponse> = HttpMethodManger.getInstances().apiService
                .querycityopenflag(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            HttpMethodManger.getInstances()
                .start(observable, object : ResultCallbackListener<City.QueryCityOpenFlagResponse>() {
                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)

                        // On a network error, the event for this query type is posted with no city
                        // model, so its listeners still get an answer.
                        if (type == 2) {
                            EventBus.getDefault().post(MessageEvent("SelectCityIsOpen", null))
                        } else {
                            // Any type other than 2 lands here, including values other than 1.
                            // This uses the one-argument MessageEvent constructor rather than an
                            // explicit null payload.
                            EventBus.getDefault().post(MessageEvent("CityIsOpen"))
                        }
                    }

                    override fun onNext(t: City.QueryCityOpenFlagResponse) {
                        val basicBaseResponse = t.base
                        val code = basicBaseResponse.errCode
                        val msg = basicBaseResponse.errMsg

                        // When the base error check fails, this returns without posting any event,
                        // so listeners get no answer for that query.
                        if (!HttpResultCallback.onNext(code, msg)) {
                            return
                        }

                        // Only openFlag == 2 produces a model. Any other value posts the same
                        // event name with a null payload.
                        if (type == 1) {
                            if (t.data.openFlag == 2) {
                                val cityCode = t.data.cityInfo.cityId
                                val cityName = t.data.cityInfo.cityName

                                val selectCityModel = SelectCityModel()
                                // The response's cityId is stored as the model's cityCode.
                                selectCityModel.cityCode = cityCode
                                selectCityModel.cityName = cityName

                                EventBus.getDefault().post(MessageEvent("CityIsOpen", selectCityModel))
                            } else {
                                EventBus.getDefault().post(MessageEvent("CityIsOpen", null))
                            }
                        }

                        // Checked separately from type 1. A type that is neither 1 nor 2 posts
                        // nothing on success.
                        if (type == 2) {
                            if (t.data.openFlag == 2) {
                                val cityCode = t.data.cityInfo.cityId
                                val cityName = t.data.cityInfo.cityName

                                val selectCityModel = SelectCityModel()
                                selectCityModel.cityCode = cityCode
                                selectCityModel.cityName = cityName

                                EventBus.getDefault().post(MessageEvent("SelectCityIsOpen", selectCityModel))
                            } else {
                                EventBus.getDefault().post(MessageEvent("SelectCityIsOpen", null))
                            }
                        }
                    }

                    // The Disposable is not kept, so nothing in this class cancels the request.
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }
    }
}

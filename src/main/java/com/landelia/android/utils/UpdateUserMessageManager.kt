/*
 * Fetches the customer profile and sends profile updates to the server as protobuf bodies through
 * the shared HTTP client. Each update starts from the profile cached by UserMessageManager.
 * jointModel copies it into a new builder, one or two fields are changed, and the built request
 * goes to request. After a successful update, request calls getUserMessage(true). That call saves
 * the fresh profile back to the cache and posts a RefreshUserMessage event through EventBus.
 */
package com.landelia.android.utils

import com.landelia.android.MyApplication
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import wellalia.Customer

class UpdateUserMessageManager {
    /**
     * Receives 0 when an update succeeds, and -1 when the server reports an error or the call
     * fails.
     */
    interface RequestCallback {
        fun onCallback(state: Int)
    }

    /**
     * Sends an empty GetCustomerInfoReq; isInit decides whether a RefreshUserMessage event is
     * posted after the profile is cached.
     */
    fun getUserMessage(isInit: Boolean) {
        val data: Customer.GetCustomerInfoReq =
            Customer.GetCustomerInfoReq.newBuilder().build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), data.toByteArray())

        val observer: ResultCallbackListener<Customer.GetCustomerInfoResp> =
            object : ResultCallbackListener<Customer.GetCustomerInfoResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Customer.GetCustomerInfoResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // When HttpResultCallback.onNext returns false, the cache is left as it was
                    // and no event is posted.
                    if (!HttpResultCallback.onNext(errCode, errMsg)) {
                        return
                    }
                    // The cache is written before the event is posted, so it already holds the new
                    // profile when subscribers get the event.
                    UserMessageManager.saveUserMessage(MyApplication.getContext(), t.data)
                    if (isInit) {
                        val event = MessageEvent("RefreshUserMessage")
                        event.data = t.data
                        EventBus.getDefault().post(event)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
            }

        // Network work runs on the io scheduler, and the observer's methods run on the Android
        // main thread.
        val observable = HttpMethodManger.getInstances().apiService
            .getcustomerinfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * Copies twelve fields of the cached profile into a new builder, so callers can change fields
     * without altering the cached object. Fields not listed here are not carried over.
     */
    private fun jointModel(currentT: Customer.CustomerInfo): Customer.CustomerInfo.Builder {
        val infoBuilder = Customer.CustomerInfo.newBuilder()

        infoBuilder
            .setId(currentT.id)
            .setHeadImg(currentT.headImg)
            .setName(currentT.name)
            .setBirthday(currentT.birthday)
            .setGender(currentT.gender)
            .setAddr(currentT.addr)
            .setAddr1(currentT.addr1)
            .setNickname(currentT.nickname)
            .setAccountId(currentT.accountId)
            .setPhone(currentT.phone)
            .setPassword(currentT.password)
            .setIdCard(currentT.idCard)
        return infoBuilder
    }

    fun realName(name:String, idCard:String, callbackTemp: RequestCallback?) {
        // Returns without sending a request or calling the callback when no profile is cached.
        val currentT = UserMessageManager.getUserMessage(MyApplication.getContext()) ?: return

        // 复制一份保证原对象不要修改
        val info = jointModel(currentT)
            .setName(name)
            .setIdCard(idCard)
            .build()
        // 这里type 4为实名认证
        val data: Customer.UpdateCustomerReq =
            Customer.UpdateCustomerReq.newBuilder()
                .setType(4)
                .setInfo(info)
                .build()
        request(data, callbackTemp)
    }

    /**
     * Type 3 changes the name, 4 the gender and 6 the birthday, and each is sent as request type
     * 1. Any other type sends nothing.
     */
    fun updateMessage(type: Int, value: String) {
        val currentT = UserMessageManager.getUserMessage(MyApplication.getContext()) ?: return

        var data: Customer.UpdateCustomerReq? = null

        when (type) {
            // 如果修改姓名
            3 -> {
                val info = jointModel(currentT)
                    .setName(value)
                    .build()
                data = Customer.UpdateCustomerReq.newBuilder()
                    .setType(1)
                    .setInfo(info)
                    .build()
            }
            4 -> {
                // value must parse as an integer such as "1"; otherwise toInt throws
                // NumberFormatException before any request is made.
                val info = jointModel(currentT)
                    .setGender(value.toInt())
                    .build()
                data = Customer.UpdateCustomerReq.newBuilder()
                    .setType(1)
                    .setInfo(info)
                    .build()

            }
            6 -> {
                val info = jointModel(currentT)
                    .setBirthday(value)
                    .build()
                data = Customer.UpdateCustomerReq.newBuilder()
                    .setType(1)
                    .setInfo(info)
                    .build()
            }
        }

        // No callback is passed here, so the result is seen only through the refresh event.
        if (data != null) request(data, null)
    }

    /**
     * Serializes the request to bytes and posts it as an octet-stream body.
     */
    private fun request(data: Customer.UpdateCustomerReq, callbackTemp: RequestCallback?) {
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), data.toByteArray())

        val observer: ResultCallbackListener<Customer.UpdateCustomerResp> =
            object : ResultCallbackListener<Customer.UpdateCustomerResp>() {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Customer.UpdateCustomerResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    if (!HttpResultCallback.onNext(errCode, errMsg)) {
                        callbackTemp?.onCallback(-1)
                        return
                    }
                    // The caller hears 0 first, then the profile is fetched again with isInit true
                    // so the cache and listeners pick up the change. An exception from either step
                    // is caught and printed.
                    try {
                        callbackTemp?.onCallback(0)
                        getUserMessage(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    // -1 is reported after HttpResultCallback.onError has handled the failure.
                    callbackTemp?.onCallback(-1)
                }

                override fun onComplete() {}
            }
        val observable = HttpMethodManger.getInstances().apiService
            .updatecustomer(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }
}

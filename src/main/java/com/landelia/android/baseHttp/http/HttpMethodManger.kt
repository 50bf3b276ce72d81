/*
 * Builds a Retrofit client and its Api service for one base address, on an OkHttp chain that adds
 * the user token to each request, reacts to account-status response headers, and calibrates server
 * time from the Date header. The companion reads the address set from Urls once, when the class
 * loads, and then creates two shared instances: one on the base address and one on the file
 * address. Callers fetch an instance's apiService to build an Observable, then pass it to start
 * with a callback.
 */
package com.landelia.android.baseHttp.http

import android.text.TextUtils
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.TimeManager
import com.google.gson.Gson
import com.google.protobuf.ExtensionRegistry
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.Observable
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.http.HttpDate
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.protobuf.ProtoConverterFactory
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * 网络请求管理类
 */
class HttpMethodManger private constructor(url: String) {
    @JvmField
    var apiService: Api
    /**
     * Kept so that apiService, created from it at the end of init, shares the same client and
     * converters.
     */
    private var retrofit: Retrofit

    /**
     * 网络请求回调.
     *
     */
    fun <T> start(observable: Observable<T>, callback: ResultCallbackListener<T>) {
        // Subscribing here starts the request.
        observable.subscribe(callback)
    }

    companion object {
        /**
         * In seconds; applied only to connecting, so read and write use OkHttp's own defaults.
         */
        private const val DEFAULT_TIMEOUT = 30
        @JvmField
        val gson = Gson()
        var environmentType = 1
        /**
         * 获取当前环境 的 baseUrl集合
         */

        var hashMap: HashMap<String, String> = Urls.getUrls()
        /**
         * Each address is copied out of the map once, when the companion initializes; later
         * changes to hashMap do not update these fields.
         */
        var name: String = hashMap["name"].toString()                               // 当前地址测试何种环境
        var baseUrl = hashMap["baseUrl"]                                            // 基础地址
        @JvmField
        var fileUrl = hashMap["fileUrl"]                                            // 图片、文件 加载地址
        var versionUrl = hashMap["versionUrl"]                                      // 更新服务器地址
        var webSocketUrl = hashMap["WebSocketUrl"]                                  // WebSocket 地址
        var h5Url = hashMap["h5Url"]                                                // h5地址

        /**
         * Must stay below the address fields, since companion properties initialize top to bottom;
         * placed earlier, baseUrl would still be null and toString would give the text "null" as
         * the base address.
         */
        @JvmField
        var instances: HttpMethodManger = HttpMethodManger(HttpMethodManger.baseUrl.toString())
        var instances2: HttpMethodManger = HttpMethodManger(HttpMethodManger.fileUrl.toString())

        // the callers read these through getters, as Java would
        fun getInstances() = instances
        fun getFileUrl() = fileUrl
        fun getGson() = gson
    }

    fun getApiService() = apiService

    init {
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        //定制OkHttp
        val builder = OkHttpClient.Builder()
        builder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                // With no stored account the header is still sent, with an empty value.
                val token = UserTokenManager.getAccountMessage()?.token ?: ""
                val request = chain.request().newBuilder()
                    .addHeader("token", token)
                    .build()
                // The measured time covers the rest of the chain, including the logging
                // interceptor added later and the network round trip.
                val startNanos = System.nanoTime()
                val response = chain.proceed(request)
                val isForbidden = response.header("Customer-Is-Forbidden")         // 判断账号是否被禁用
                val isOut = response.header("Sign-In-Edge-Out")                    // 判断账号是否在其他地方登录
                // Both checks can fire on one response; logout ignores calls after the first until
                // its flag is reset, so "forbidden" (type 2) wins over "signed in elsewhere" (type
                // 1).
                if (isForbidden == "Yes") {                                  // 如果账号被禁用
                    HttpResultCallback.logout(2)
                    LogUtils.e("header", "账号被禁用")
                }
                if (isOut == "Yes") {                                        // 如果账号在其他地方登录
                    LogUtils.e("header", "账号在其他地方登录")
                    HttpResultCallback.logout(1)
                }
                calibration(System.nanoTime() - startNanos, response.headers())
                return response
            }

            // Fastest response time seen so far, in nanoseconds; MAX_VALUE lets the first response
            // that has a Date header calibrate.
            var minResponseTime = Long.MAX_VALUE

            // 用响应最快的请求的 Date 头校准服务器时间
            @Synchronized
            private fun calibration(responseTime: Long, headers: Headers?) {
                if (headers == null) {
                    return
                }
                // Example: responses of 120 ms, 80 ms and 95 ms calibrate on the first two and
                // skip the third, since a shorter round trip leaves less delay in the Date value.
                if (responseTime >= minResponseTime) {
                    return
                }
                val date = headers["Date"].toString()
                if (TextUtils.isEmpty(date)) {
                    return
                }
                val parse: Date? = HttpDate.parse(date)
                // HttpDate.parse returns null for text it cannot read, and such a response leaves
                // minResponseTime unchanged.
                if (parse == null) {
                    return
                }
                val networkTime = parse.time
                val timeManager: TimeManager = TimeManager.getInstance()
                timeManager.initServerTime(networkTime)
                minResponseTime = responseTime
            }
        })
//       设置超时时间
        builder.connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
        builder.addInterceptor(interceptor)
        //创建retrofit对象
        retrofit = Retrofit.Builder()
            .client(builder.build())
            .addConverterFactory(ProtoConverterFactory.createWithRegistry(ExtensionRegistry.newInstance())) //须先于 gson 转换器添加
            .addConverterFactory(GsonConverterFactory.create()) //创建gson转换对象
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(url) //设置路径
            .build()
        //通过retrofit对象创建自己的接口
        apiService = retrofit.create(Api::class.java)
    }
}

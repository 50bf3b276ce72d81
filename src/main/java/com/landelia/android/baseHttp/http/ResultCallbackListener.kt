package com.landelia.android.baseHttp.http

import io.reactivex.Observer

/**
 * 网络请求的回调，交给 HttpMethodManger.start 订阅。
 * 子类实现 onSubscribe、onNext、onError、onComplete。
 */
abstract class ResultCallbackListener<T> : Observer<T>

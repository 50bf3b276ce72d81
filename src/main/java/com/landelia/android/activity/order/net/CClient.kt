/*
 * Runs an RxJava request and passes its events to a Call. observable() sets the stream to
 * subscribe on the io scheduler and deliver on the main thread. call() stores the Call and starts
 * the request through HttpMethodManger at once, so observable() must run before it, or reading
 * mObserve throws. Each event is forwarded to the Call, and any exception the Call throws is
 * caught and printed.
 */
package com.landelia.android.activity.order.net

import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CClient<T> {

    private lateinit var mCall: Call<T>
    private lateinit var mObserve: Observable<T>

    fun observable(observable: Observable<T>): CClient<T> {
        mObserve = observable.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        return this
    }

    fun call(call: Call<T>): CClient<T> {
        mCall = call
        request()
        return this
    }


    private fun request(){
        val result = object : ResultCallbackListener<T>() {
            override fun onError(e: Throwable) {
                try {
                    HttpResultCallback.onError(e)
                    // The shared HttpResultCallback sees the error first. Then the Call gets
                    // onError followed by onComplete, so onComplete also runs when the request
                    // fails.
                    mCall.onError(e)
                    mCall.onComplete()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                try {
                    mCall.onComplete()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onNext(data: T) {
                try {
                    mCall.onNext(data)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onSubscribe(d: Disposable) {
                try {
                    mCall.onSubscribe(d)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        HttpMethodManger.getInstances().start(mObserve, result)
    }


    /**
     * Every hook is empty by default, so callers override only the events they need.
     */
    abstract class Call<T> {
        open fun onSubscribe(d: Disposable) {

        }

        open fun onNext(t: T) {

        }

        open fun onError(e: Throwable) {

        }

        open fun onComplete() {

        }

    }
}

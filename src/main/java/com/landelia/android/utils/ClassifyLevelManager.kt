/*
 * Supplies the item-kind level list, preferring the copy saved through UserMessageManager and
 * refreshing it from the server. When the saved list is non-empty, getLevel answers at once and
 * then starts a fetch with no callback, which only updates storage. When the store is empty, the
 * caller waits for the fetch instead. Each successful fetch is saved, so the next getLevel call
 * reads the fresher data.
 */
package com.landelia.android.utils

import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Itemkind

class ClassifyLevelManager {
    companion object{
        fun getLevel(callback: ClassifyLevelManagerCallback){
            val list = UserMessageManager.getSaveLevelData()
            // An empty saved list counts as no cache. If the server ever returns zero kinds, every
            // call waits on the network.
            if(list.size==0){
                getItemKindLevelBase(callback)
            }else{
                callback.onComplete(list)
                //刷新数据
                getItemKindLevelBase(null)
            }
        }

        /**
         * 拉取类型
         */
        private fun getItemKindLevelBase(callbackTemp:ClassifyLevelManagerCallback?) {
            // The kind type sent is always 1.
            val req = Itemkind.GetItemKindLeveBaseReq.newBuilder().setKindType(1).build()
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val observable = HttpMethodManger.getInstances().getApiService().getItemKindLeveBase(body)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
                override fun onNext(t: Itemkind.GetItemKindLeveBaseResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        // On a server error, as on a network failure below, the caller still gets
                        // a callback with an empty list, so it is not left waiting.
                        callbackTemp?.onComplete(ArrayList())
                        return
                    }
                    val list=ArrayList<Itemkind.NewItemKind>()
                    list.addAll(t.dataList)
                    // The list is saved before the callback runs, so storage already holds it when
                    // the caller reacts.
                    UserMessageManager.setSaveLevelData(list)
                    callbackTemp?.onComplete(list)
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    callbackTemp?.onComplete(ArrayList())
                }
            })
        }
    }

    interface ClassifyLevelManagerCallback{
        fun onComplete(list:ArrayList<Itemkind.NewItemKind>)
    }
}

/*
 * Manages the splash-screen ad. It queries the server for the current ad for the selected city,
 * makes sure the ad's picture exists under coopenPath, and reports ad clicks. Two shared flags
 * carry the outcome: isHaveCoopen tells whether the server offers an ad, and isShowCoopen tells
 * whether its image is ready. The ad is recorded through UserMessageManager only after a download
 * succeeds, and an EventBus MessageEvent announces it, so screens that checked the flag too early
 * can still react.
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
import wellalia.City
import java.io.File

class CoopenManager {
    companion object {
        /**
         * Set from each successful query response, and false until one arrives.
         */
        var isHaveCoopen = false
        /**
         * True once the current ad's file is found on disk or has just downloaded. Cleared when a
         * download starts or fails.
         */
        var isShowCoopen = false
        val coopenPath = FileStructure.getInstance().coopenPath

        /**
         * 开屏查询
         */
        fun querycoopenad() {
            val req = City.QueryCoopenAdRequest.newBuilder().setCityId(LocationUtils.getSelectCityMsg().cityCode).setKind(0).build()
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val observable = HttpMethodManger.getInstances().getApiService().querycoopenad(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<City.QueryCoopenAdResponse>() {
                override fun onNext(t: City.QueryCoopenAdResponse) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                    val model = t.data
                    // An adId of 0 is treated as no ad, and handling stops here.
                    isHaveCoopen = model.adId != 0
                    if (!isHaveCoopen) {
                        return
                    }
                    LogUtils.e("coopen", "最新id:" + model.adId)
                    val coopenModel = UserMessageManager.getSaveCoopen(MyApplication.getContext())
                    // Elvis binds tighter than ==, so a missing saved record compares as 0. Since
                    // 0 ends handling above, that case always downloads. For example, saved id 5
                    // and server id 5 with a file named coopen5 shows the ad, while server id 6
                    // goes to download.
                    if (coopenModel?.adId ?: 0 == model.adId) {
                        // Each ad's file is named coopen plus its id, so a file left from an older
                        // ad never matches.
                        if (FileStructure.getInstance().isHaveFile(coopenPath, "coopen" + model.adId)) {
                            LogUtils.e("coopen", "检测本地已存在")
                            isShowCoopen = true
                        } else {
                            download(model)
                            LogUtils.e("coopen", "检测本地已不存在需要重新下载")
                        }
                    } else {
                        LogUtils.e("coopen", "未下载过")
                        download(model)
                    }
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
        }

        //广告点击上报
        fun adpalceclick(adId: Int) {

            // Reports a click on the splash ad. The response is only checked for a server error.
            val req = City.AdPlaceClickRequest.newBuilder().setAdId(adId).build()
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val observable = HttpMethodManger.getInstances().getApiService().adpalceclick(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<City.AdPlaceClickResponse>() {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: City.AdPlaceClickResponse) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
        }

        private fun download(model: City.QueryCoopenAd) {
            isShowCoopen = false
            // Clearing isShowCoopen before the delete and the download keeps the image from
            // counting as ready while its file is being replaced.
            FileStructure.getInstance().deleteFile(File(coopenPath))
            // The URL joins the file server base with the ad's picUrl, and the file is saved as
            // coopen<adId> in coopenPath.
            DownLoadUtils.get().downloadFile("coopen" + model.adId, HttpMethodManger.getFileUrl() + "/" + model.picUrl, coopenPath, object : DownLoadUtils.OnDownloadListener {
                override fun onDownloadSuccess(messageId: String?, filePath: String?) {
                    //只有成功了才会把信息记录下来……
                    UserMessageManager.setSaveCoopen(MyApplication.getContext(), model)
                    // Because the record is saved only here, a failed download keeps the old id
                    // stored. The next query then mismatches and downloads again.
                    isShowCoopen = true
                    LogUtils.e("coopen", "下载完成")
                    EventBus.getDefault().post(MessageEvent("CoopenDownloadSuccess"))
                }

                override fun onDownloading(messageId: String?, progress: Int) {
                }

                override fun onDownloadFailed(e: Exception?, messageId: String?) {
                    // No event is posted on failure, so listeners hear only of successful
                    // downloads.
                    isShowCoopen = false
                }
            })
        }
    }
}

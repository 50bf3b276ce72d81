/*
 * Fetches an opening ad for the selected city, downloads its picture to a fixed local path and
 * shows it in a dialog on the main screen; it also reports ad clicks. querycoopenad builds a
 * protobuf request, posts it as raw bytes and, on a successful response with a nonzero ad id,
 * hands the ad to download. download clears the previous picture, fetches the new one and, once it
 * is saved, opens ADDialog on the UI thread if the top activity is MainActivity. Both network
 * calls subscribe on the IO scheduler and deliver their results on the main thread.
 */
package com.landelia.android.utils

import com.landelia.android.MainActivity
import com.landelia.android.MyApplication
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.ADDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.City.AdPlaceClickRequest
import wellalia.City.AdPlaceClickResponse
import wellalia.City.QueryCoopenAd
import wellalia.City.QueryCoopenAdRequest
import wellalia.City.QueryCoopenAdResponse

class DialogADManager {
    companion object {
        /**
         * Read once when the companion is first used; download both deletes and writes this same
         * path, so each new ad replaces the previous picture.
         */
        val dialogADPath: String = FileStructure.getInstance().dialogADPath
        fun querycoopenad() {
            val request = QueryCoopenAdRequest.newBuilder()
                .setCityId(LocationUtils.getSelectCityMsg().cityCode)
                .setKind(1)
                .build()
            // The protobuf message is serialized to bytes and sent as an octet-stream body rather
            // than as form or JSON data.
            val body: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"), request.toByteArray())

            val listener = object : ResultCallbackListener<QueryCoopenAdResponse>() {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {

                }

                override fun onNext(t: QueryCoopenAdResponse) {
                    // HttpResultCallback.onNext judges the server's error code and message; a
                    // false result ends handling here.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                    // An adId of 0 is treated as no ad, so nothing is downloaded or shown.
                    if (t.data.adId == 0) {
                        return
                    }
                    download(t.data)
                }
            }

            // Network work and unsubscription run on the IO scheduler while callbacks arrive on
            // the main thread.
            val observable = HttpMethodManger.getInstances().apiService.querycoopenad(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, listener)
        }

        /**
         * Reports a click on the given ad; the response is only checked for an error code and is
         * otherwise ignored.
         */
        fun adpalceclick(adId: Int) {
            val request = AdPlaceClickRequest.newBuilder()
                .setAdId(adId)
                .build()
            val body: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"), request.toByteArray())

            val listener = object : ResultCallbackListener<AdPlaceClickResponse>() {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {

                }

                override fun onNext(t: AdPlaceClickResponse) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                }
            }

            val observable = HttpMethodManger.getInstances().apiService.adpalceclick(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, listener)
        }

        internal fun download(model: QueryCoopenAd) {
            // Removes the old file first so the new picture is written into an empty location.
            FileStructure.getInstance().deleteFile(File(dialogADPath))
            // The download id joins "dialog_ad" with the ad id, so ad 42 gives "dialog_ad42"; the
            // URL joins fileUrl and picUrl with a slash.
            DownLoadUtils.get().downloadFile("dialog_ad${model.adId}",
                HttpMethodManger.fileUrl + "/" + model.picUrl, dialogADPath,
                object : DownLoadUtils.OnDownloadListener {
                override fun onDownloadSuccess(messageId: String?, filePath: String?) {
                    // If no activity is on top, the ad is dropped without showing anything.
                    val activity = MyApplication.getInstances().topActivity ?: return
                    if (activity is MainActivity) {
                        // The download listener may be called off the main thread, so the dialog
                        // is built and shown through runOnUiThread.
                        activity.runOnUiThread(Runnable {
                            val dialog = ADDialog(activity)
                            dialog.init()
                            // In Kotlin, calling toString on a null filePath yields the text
                            // "null" rather than throwing.
                            dialog.setData(filePath.toString(), model.jumpUrl, model.adId)
                            dialog.show(1)
                        })
                    }
                }

                override fun onDownloading(messageId: String?, progress: Int) {

                }

                override fun onDownloadFailed(e: Exception?, messageId: String?) {

                }

            })
        }
    }
}

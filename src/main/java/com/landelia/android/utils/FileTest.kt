/*
 * Reads a file from the app's assets into memory and uploads it in one request, logging the
 * resulting file URL on success. test copies the asset through a 1024-byte buffer into a byte
 * array, wraps it as an octet-stream body, builds headers that describe the whole payload as a
 * single range and starts the upload through HttpMethodManger. The call runs on the IO scheduler
 * and reports back on the main thread.
 */
package com.landelia.android.utils

import com.landelia.android.MyApplication
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Upload.UploadResponse

class FileTest {
    companion object {
        /**
         * Opening or reading the asset can throw IOException, which is passed on to the caller.
         */
        @Throws(IOException::class)
        fun test(fileName: String) {
            val assetManager = MyApplication.getContext().assets
            val inputStream = assetManager.open(fileName)
            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int
            // use closes the asset stream once reading ends, even if a read throws.
            inputStream.use {
                while (true) {
                    len = inputStream.read(buffer, 0, buffer.size)
                    // read returns -1 at the end of the stream; stopping on any non-positive count
                    // ends the loop there.
                    if (len <= 0) break
                    baos.write(buffer, 0, len)
                }
            }
            val body = baos.toByteArray()
            baos.close()
            val requestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), body)

            val listener: ResultCallbackListener<UploadResponse> =
                object : ResultCallbackListener<UploadResponse>() {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(upload: UploadResponse) {
                        if (!HttpResultCallback.onNext(upload.status.errCode, upload.status.errMsg)) {
                            return
                        }
                        // On success the full download URL is logged by joining fileUrl and the
                        // returned path with a slash.
                        LogUtils.e("test", HttpMethodManger.fileUrl + "/" + upload.path)
                    }
                }

            val map: MutableMap<String, String> = HashMap()
            map["Content-Disposition"] = "attachment"
            map["Content-Type"] = "application/octet-stream"
            // Declares the body as one range covering every byte: a 2048-byte asset gives "bytes
            // 0-2047/2048".
            map["X-Content-Range"] = "bytes 0-" + (body.size - 1) + "/" + (body.size)
            map["Content-Length"] = body.size.toString()
            // The session id is the current time in milliseconds followed by "-photos".
            map["Session-ID"] = System.currentTimeMillis().toString() + "-photos"
            val observable: Observable<UploadResponse> =
                HttpMethodManger.getInstances().getApiService().upload(map, requestBody)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, listener)
        }
    }
}

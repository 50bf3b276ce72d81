/*
 * Downloads one file over HTTP with a shared OkHttp client and writes it to saveDir/fileName. It
 * reports percent progress, a failure or the saved path through the listener. downloadApk builds
 * the request on the caller's thread, then enqueue runs the response handler on an OkHttp
 * background thread. That handler streams the body to disk in 4 KB chunks. The only instance comes
 * from get().
 */
package com.landelia.android.upgrade

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 下载安装包到 saveDir/fileName；回调在下载线程中执行
 */
class DownLoadApkUtils private constructor() {

    private val okHttpClient = OkHttpClient()

    interface OnDownloadListener {
        fun onDownloadSuccess(file: String?)
        fun onDownloading(progress: Int)
        fun onDownloadFailed(e: Exception?)
    }

    /**
     * A malformed url makes Request.Builder throw IllegalArgumentException. That failure is
     * reported at once on the calling thread, before any network work starts.
     */
    fun downloadApk(fileName: String, url: String, saveDir: String, listener: OnDownloadListener) {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            listener.onDownloadFailed(e)
            return
        }
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed(e)
            }

            // A non-2xx response or a missing body is closed and reported with its status code,
            // and no file is created.
            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    response.close()
                    listener.onDownloadFailed(IOException("下载失败：" + response.code()))
                    return
                }
                val dir = File(saveDir)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val file = File(dir, fileName)
                // contentLength is -1 when the server sends no length, and then no progress is
                // reported. Example: with a total of 2,000,000 and 1,000,000 bytes read, progress
                // is 50. Each 4 KB chunk triggers a call, so the same percentage repeats many
                // times.
                val total = body.contentLength()
                var sum = 0L
                try {
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buf = ByteArray(4096)
                            var len = input.read(buf)
                            while (len != -1) {
                                output.write(buf, 0, len)
                                sum += len
                                if (total > 0) {
                                    listener.onDownloading((sum * 100 / total).toInt())
                                }
                                len = input.read(buf)
                            }
                        }
                    }
                } catch (e: IOException) {
                    // The partial file is removed so it cannot pass for a complete package. Any
                    // older file with this name was already overwritten when FileOutputStream
                    // opened it.
                    file.delete()
                    listener.onDownloadFailed(e)
                    return
                } finally {
                    // The response is closed on every path, including the early return in catch,
                    // before success is reported.
                    response.close()
                }
                listener.onDownloadSuccess(file.absolutePath)
            }
        })
    }

    companion object {
        /**
         * by lazy initialises under a lock by default, so concurrent first calls to get() share
         * one instance and one client.
         */
        private val instance: DownLoadApkUtils by lazy { DownLoadApkUtils() }

        fun get(): DownLoadApkUtils = instance
    }
}

/*
 * Performs the two network tasks of the upgrade flow. versionExamine fetches android_update.json
 * from HttpMethodManger.versionUrl with OkHttp and parses it with Gson into a VersionModel;
 * downloadApk fetches the package through DownLoadApkUtils into VersionInitManager's cache folder.
 * Results go to two optional listener fields that the caller assigns before calling, and are
 * dropped when none is set. isDownLoading stays raised while a download runs so callers can refuse
 * a second one.
 */
package com.landelia.android.upgrade

import com.landelia.android.MyApplication
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.LogUtils
import com.google.gson.Gson
import com.xuexiang.xupdate._XUpdate
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class VersionManager {


    private val client = OkHttpClient()
    private val gson = Gson()
    var versionManagerCallback : VersionManagerCallback? = null
    var versionManagerDownloadCallback : VersionManagerDownloadCallback? = null

    interface VersionManagerCallback {
        fun onVersionExamineSuccessCallback(model :VersionModel)
        fun onVersionExamineErrorCallback(msg :String)
    }

    interface VersionManagerDownloadCallback {
        fun onDownloading(progress :Int)
        fun onDownloadSuccess(filePath :String?)
        fun onDownloadFailed(e :Exception?)
    }


    fun versionExamine() {
        LogUtils.e("base",HttpMethodManger.versionUrl+"/app/android_update.json")
        val request = Request.Builder().url(HttpMethodManger.versionUrl+"/app/android_update.json").build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                // enqueue delivers this and onResponse on an OkHttp background thread, so
                // listeners must switch threads themselves before touching views.
                versionManagerCallback?.onVersionExamineErrorCallback(e?.message.toString())
            }

            override fun onResponse(call: Call?, response: Response) {
                // A missing body, an unreadable stream or a Gson parse failure all end in the
                // error callback instead of propagating; the raw response is logged first.
                try{
                    val string = response.body()!!.string()
                    LogUtils.e("response===========>", string )
                    val versionModel = gson.fromJson(string, VersionModel::class.java)
                    versionManagerCallback?.onVersionExamineSuccessCallback(versionModel)

                } catch (e: Exception) {
                    e.printStackTrace()
                    versionManagerCallback?.onVersionExamineErrorCallback(e.message.toString())
                }
            }
        })
    }

    /**
     * True from the start of downloadApk until success or failure; VersionInitManager reads it to
     * skip duplicate downloads.
     */
    var isDownLoading = false
    fun downloadApk(model : VersionModel , isInstall : Boolean) {
        isDownLoading = true
        // The final name is the URL's last segment, e.g. ".../app_v8.apk" gives "app_v8.apk"; data
        // is written as loading.temp and renamed only on success, so only a finished download
        // carries the name that checkLocationApk looks for.
        val strings = model.downLoadPath.split("/")
        val fileName = strings!![strings.size - 1]
        val downloadPath = VersionInitManager.baseFilePath
        DownLoadApkUtils.get().downloadApk("loading.temp", model.downLoadPath, downloadPath, object :
            DownLoadApkUtils.OnDownloadListener {
            override fun onDownloadSuccess(file : String?) {
                // The rename happens before the flag is cleared and the listener is told, so the
                // path passed to onDownloadSuccess and to the installer is already final.
                val newFilePath = downloadPath + fileName
                CommonUtils.renameFile(file, newFilePath)
                isDownLoading = false
                versionManagerDownloadCallback?.onDownloadSuccess(newFilePath)
                if (isInstall) {
                    val apkFile = File(newFilePath)
                    _XUpdate.startInstallApk(MyApplication.getContext(), apkFile)
                }
            }

            override fun onDownloading(progress : Int) {
                versionManagerDownloadCallback?.onDownloading(progress)
            }

            override fun onDownloadFailed(e : Exception?) {
                isDownLoading = false
                versionManagerDownloadCallback?.onDownloadFailed(e)
            }
        })
    }

}

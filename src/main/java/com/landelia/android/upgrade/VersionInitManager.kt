/*
 * Drives the in-app upgrade flow for one Activity: init builds the download and update dialogs and
 * wires a VersionManager whose results are posted to the UI thread. start triggers the remote
 * version check. The success callback compares BuildConfig.VERSION_CODE with the model's low and
 * high codes, and then forces an update, offers an optional one, or reports that the app is
 * current. Before prompting, checkLocationApk looks in the shared cache folder for a package that
 * was already downloaded and offers to install it instead. Outcomes that end the flow call
 * checkComplete, which passes control to the next queued BaseDialog. init must run before start,
 * because start does nothing while versionManger is null.
 */
package com.landelia.android.upgrade

import android.app.Activity
import android.text.TextUtils
import com.landelia.android.BuildConfig
import com.landelia.android.base.BaseDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.MyApplication
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.xuexiang.xupdate._XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils
import java.io.File

class VersionInitManager  {

    
    /**
     * Set only by init; checkLocationApk builds its install prompt on it.
     */
    private var activity : Activity? = null

    internal var downLoadDialog:DownLoadDialog? = null

    /**
     * Created in init; start and both dialog buttons reach the network and the isDownLoading flag
     * through this instance.
     */
    internal var versionManger: VersionManager? = null

    internal var versionDialog : UpdateVersionDialog? = null

    //是否强制更新中
    internal var isForcedUpdating = false

    /**
     * Set by start; it only decides whether the already-latest toast appears, so a silent check
     * stays quiet.
     */
    internal var isShowToast = false

    private var versionInitManagerIsNewVersionCallback: VersionInitManagerIsNewVersionCallback? = null

    /**
     * check reports true only when the installed version code is at least the remote high code;
     * errors report false.
     */
    interface VersionInitManagerIsNewVersionCallback  {
        fun onIsNewVersion(isNewVersion : Boolean)
    }

    /**
     * Every callback body is wrapped in runOnUiThread because VersionManager reports from
     * background threads.
     */
    fun init(activity : Activity) {
        this.activity = activity

        downLoadDialog = DownLoadDialog(activity)
        versionDialog = UpdateVersionDialog(activity)
        versionDialog?.init()

        versionManger = VersionManager()
        versionManger?.versionManagerDownloadCallback = object : VersionManager.VersionManagerDownloadCallback {

            override fun onDownloading(progress: Int) {
                activity.runOnUiThread(Runnable {
                    downLoadDialog?.setPro(progress)
                })
            }

            // VersionManager has already cleared isDownLoading before this runs, so the next tap
            // can retry.
            override fun onDownloadFailed(e: Exception?) {
                activity.runOnUiThread(Runnable {
                    ToastManager.imageToastError(e?.message.toString())
                    downLoadDialog?.dismiss()
                })
            }

            // Only the progress dialog closes here; when downloadApk was called with isInstall
            // true, VersionManager starts the installer itself.
            override fun onDownloadSuccess(filePath: String?) {
                activity.runOnUiThread(Runnable {
                    downLoadDialog?.dismiss()
                })
            }
        }

        versionManger?.versionManagerCallback = object : VersionManager.VersionManagerCallback {
            // If the update file cannot be fetched or parsed, the dialog is switched to compulsory
            // mode, the user is told to update from the app market, and the dialog queue moves on.
            override fun onVersionExamineErrorCallback(msg :String) {
                activity.runOnUiThread(Runnable(){
                    versionDialog?.isCompelUpdate(true)
                    ToastManager.imageToastError("更新地址出错,请到应用市场更新版本")
                    checkComplete()
                })
            }

            override fun onVersionExamineSuccessCallback(model :VersionModel) {
                activity.runOnUiThread(Runnable() {
                    versionDialog?.setData(model.updateContentText)
                    versionDialog?.setUserConfigDialogCallback(object : UpdateVersionDialog.UserConfigDialogCallback {

                        // Right button: if a cached package exists, checkLocationApk shows its own
                        // install prompt and nothing is downloaded; otherwise a download that
                        // installs on success starts. The update dialog is dismissed only for an
                        // optional update.
                        override fun onRightClickCallback() {
                            if (!TextUtils.isEmpty(model.downLoadPath)) {
                                if (!checkLocationApk(model, true)) {
                                        // A second tap while a download runs only warns, so two
                                        // downloads never run in parallel.
                                        if (versionManger == null || !versionManger!!.isDownLoading) {
                                            versionManger?.downloadApk(model, true)
                                            downLoadDialog?.show(!isForcedUpdating)
                                        } else {
                                            LogUtils.e("已经在下载中了", "true")
                                        ToastManager.imageToastWarn("已经在下载中...")
                                        checkComplete()
                                    }
                                    if (!isForcedUpdating) {
                                        versionDialog?.dismiss()
                                    }
                                }
                            } else {
                                ToastManager.imageToastError("下载地址为空")
                                checkComplete()
                            }
                        }

                        // Left button: the dialog chain is released first. Then, on Wi-Fi only,
                        // the package downloads quietly without installing, so a later check finds
                        // it through checkLocationApk. On mobile data nothing is downloaded.
                        override fun onLeftClickCallback() {
                            checkComplete()
                            if (CommonUtils.isWifiConnected(activity)) {
                                if (!checkLocationApk(model, false)) {
                                    if (versionManger == null || !versionManger!!.isDownLoading) {
                                        versionManger?.downloadApk(model, false)
                                        LogUtils.e("偷偷下载", "true")
                                    } else {
                                        LogUtils.e("已经在下载中了", "true")
                                    }
                                } else {
                                    LogUtils.e("已经下载好了安装包了", "true")
                                }
                            } else {
                                LogUtils.e("用户流量不下载", "true")
                            }

                        }
                    })

                    //当前应用的版本号为 BuildConfig.VERSION_CODE
                    if (BuildConfig.VERSION_CODE < model.lowVersionCode) {
                        // Forced path, e.g. installed 5 with low 6: the flag is set and the
                        // compulsory dialog is shown; checkComplete is not called on this path.
                        isForcedUpdating = true
                        versionDialog?.isCompelUpdate(true)
                        versionDialog?.show()
                    } else {
                        // Up to date, e.g. installed 8 with high 8: the cache folder is deleted so
                        // no stale package is offered for install later.
                        if (BuildConfig.VERSION_CODE >= model.highVersionCode) {
                            CommonUtils.deleteFile(baseFilePath)
                            if (isShowToast) {
                                ToastManager.imageToastSuccess("已经是最新版本")
                            }
                            checkComplete()
                        } else {
                            // Between the bounds, e.g. installed 7 with low 6 and high 8: a cached
                            // package gets the install prompt instead of the optional update
                            // dialog.
                            if (!checkLocationApk(model, true)) {
                                if (BuildConfig.VERSION_CODE >= model.lowVersionCode && BuildConfig.VERSION_CODE < model.highVersionCode) {
                                    //可选更新
                                    isForcedUpdating = false
                                    versionDialog?.isCompelUpdate(false)
                                    versionDialog?.show()
                                }
                            } //如果已经下载的话 那就直接弹窗是否立即安装的对话框
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns true when the file named by the last segment of downLoadPath exists in baseFilePath,
     * e.g. ".../app_v8.apk" maps to baseFilePath + "app_v8.apk"; callers then skip downloading.
     * With isShowInstall it also opens a two-button dialog: decline only dismisses, and install
     * hands the file to XUpdate's installer.
     */
    internal fun checkLocationApk(model: VersionModel, isShowInstall: Boolean): Boolean {
        val downloadFileName = model.downLoadPath.split("/").last()
        val path = baseFilePath+ downloadFileName
        //检查本地是否已有这个安装包
        if (CommonUtils.isHaveModelFile(path) && downloadFileName == path.split("/").last()) {
            if (isShowInstall) {
                val dialog = QMUIDialog.MessageDialogBuilder(activity);
                dialog.setMessage("我们已经在WiFi环境下为您下载好了安装包，是否点击安装")
                dialog.addAction("残忍拒绝") { actionDialog : QMUIDialog?, index :Int ->
                    actionDialog?.dismiss()
                }
                dialog.addAction("立即安装") { actionDialog : QMUIDialog?, index :Int ->
                    val apkFile = File(path)
                    _XUpdate.startInstallApk(MyApplication.getContext(), apkFile)
                }
                // The prompt is skipped while the activity is finishing; when it is dismissed, the
                // queue advances unless a forced update is in progress.
                if (activity == null || !activity!!.isFinishing()) {
                    dialog.show().setOnDismissListener({
                        if (!isForcedUpdating) {
                            checkComplete()
                        }
                    })
                }
            }
            return true
        }
        return false
    }

    /**
     * Records the toast choice, starts the asynchronous check, and clears checkCompleteStating so
     * this run can advance the dialog queue.
     */
    fun start(isShowToast: Boolean) {
        this.isShowToast = isShowToast
        versionManger?.versionExamine()
        checkCompleteStating = false
    }

    /**
     * Uses a VersionManager of its own, separate from init, so it works without the dialogs; the
     * callback runs on OkHttp's background thread, not the UI thread.
     */
    fun check(callback: VersionInitManagerIsNewVersionCallback) {
        var versionManger = VersionManager()
        versionManger?.versionManagerCallback = object : VersionManager.VersionManagerCallback {
            override fun onVersionExamineErrorCallback(msg :String) {
                callback.onIsNewVersion(false)
            }

            override fun onVersionExamineSuccessCallback(model :VersionModel) {
                if (BuildConfig.VERSION_CODE >= model.highVersionCode) {
                    callback.onIsNewVersion(true)
                } else {
                    callback.onIsNewVersion(false)
                }
            }
        }
        versionManger?.versionExamine()
    }

    companion  object {
        /**
         * Shared by all instances: once true, further checkComplete calls do nothing until start
         * clears it, so BaseDialog.nextDialog runs at most once per check.
         */
        var checkCompleteStating = false
        fun checkComplete() {
            if (!checkCompleteStating) {
                checkCompleteStating = true
                BaseDialog.nextDialog()
            }
        }

        //获取本地缓存文件夹
        val baseFilePath: String = UpdateUtils.getDefaultDiskCacheDir().toString() + File.separator
    }
}

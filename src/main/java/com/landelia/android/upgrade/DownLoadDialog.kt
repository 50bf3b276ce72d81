/*
 * Shows download progress in a Dialog with a bar and a percentage label, both inflated once at
 * construction. show resets the display to 0 before showing, and setPro updates both views. These
 * are view updates, so they belong on the main thread, and progress from a background download
 * listener must be posted there first.
 */
package com.landelia.android.upgrade

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.landelia.android.R

/**
 * 安装包下载进度
 */
class DownLoadDialog(val activity: Activity) {

    private val dialog: Dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
    private val view = LayoutInflater.from(activity).inflate(R.layout.dialog_download_apk, null)
    private val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    private val progressText: TextView = view.findViewById(R.id.progressText)

    init {
        dialog.setContentView(view)
    }

    /**
     * 进度百分比
     */
    fun setPro(progress: Int) {
        progressBar.progress = progress
        progressText.text = "$progress%"
    }

    /**
     * cancelable 为 false 时（强制更新）不能关闭
     */
    fun show(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
        setPro(0)
        // Showing is skipped while the Activity is finishing, since its window is going away.
        if (!activity.isFinishing) dialog.show()
    }

    fun dismiss() {
        if (!activity.isDestroyed) dialog.dismiss()
    }
}

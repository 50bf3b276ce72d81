/*
 * Settings screen that shows the version label, the cached file size and an update marker, and
 * routes each settings row to its own screen or action. onCreate sets the status bar style, then
 * hands the layout to init. initData creates rxPermissions and versionInitManager, which the bt4
 * click handler later uses, so that handler does nothing before initData has run. The cache size
 * is summed on a worker thread and posted back to sizeText; clearing the cache deletes those same
 * four paths and sums them again. The logout and clear-cache dialogs are built on first click and
 * reused after that.
 */
package com.landelia.android.activity.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.Urls
import com.landelia.android.baseHttp.manager.LogoutManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.upgrade.UpgradeLogActivity
import com.landelia.android.upgrade.VersionInitManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.FileStructure
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

class SettingActivity : BaseActivity() {
    /**
     * Built on the first logout click and shown again on later clicks, so its texts and callback
     * are set only once.
     */
    private var hintDialog: HintDialog? = null
    /**
     * Created in initData; the bt4 handler reaches it through a safe call, so a click before
     * initData does nothing.
     */
    private var versionInitManager: VersionInitManager? = null
    private var clearFileDialog: HintDialog? = null
    private var rxPermissions: RxPermissions? = null
    /**
     * The number shown in the account-deletion dialog and prefilled in the dialer from bt10.
     */
    private val phone = "400-000-0000"


    companion object {
        /**
         * A null activity returns without starting anything.
         */
        fun Start(activity: Activity?) {
            if (activity == null) return
            val intent = Intent(activity, SettingActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both status bar calls run before init inflates the layout.
        QMUIStatusBarHelper.translucent(this) // 沉浸式状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this) // 状态栏字体深色模式
        init(this, R.layout.activity_setting)
    }

    override fun initView() {
        LogUtils.e("imID", UserTokenManager.getAccountMessage()?.userImAccount)
        LogUtils.e("userID", UserTokenManager.getAccountMessage()?.accountId)
        // The testViews block stays hidden on every build.
        findViewById<LinearLayout>(R.id.testViews).visibility = View.GONE
    }

    override fun initData() {
        // Must exist before bt4 is clicked, because that handler requests storage permissions
        // through this instance.
        rxPermissions = RxPermissions(this@SettingActivity)
        calculateFileSize()
        findViewById<TextView>(R.id.titleText).text = "设置"
        // Any environmentType other than 1 adds the environment name to the label; for example,
        // the name "dev" gives "v1.0.27(dev)".
        if (HttpMethodManger.environmentType != 1) {
            findViewById<TextView>(R.id.versionNameText).text =
                "v1.0.27(${HttpMethodManger.name})"
        } else {
            findViewById<TextView>(R.id.versionNameText).text = "v1.0.27"
        }
        versionInitManager = VersionInitManager()
        versionInitManager?.init(activity)
        // The callback hops to the UI thread before touching views. When isNew is true the
        // updateIcons marker is hidden; when it is false the marker is shown.
        versionInitManager?.check(object : VersionInitManager.VersionInitManagerIsNewVersionCallback {
            override fun onIsNewVersion(isNew: Boolean) {
                runOnUiThread {
                    findViewById<ImageView>(R.id.updateIcons).visibility = if (isNew) View.GONE else View.VISIBLE
                }
            }
        })
    }

    /**
     * Sums the four cache paths on a new thread so file I/O stays off the main thread. The list
     * must match the paths deleted in the bt5 handler, or the size shown after clearing will be
     * wrong.
     */
    internal fun calculateFileSize() {
        Thread {
            val changeFilePaths: java.util.ArrayList<String> = java.util.ArrayList()
            changeFilePaths.add(VersionInitManager.baseFilePath)
            changeFilePaths.add(FileStructure.getInstance().coopenPath)
            changeFilePaths.add(FileStructure.getInstance().dialogADPath)
            changeFilePaths.add(FileStructure.getInstance().lawyerFilePath)
            //统计文件大小
            val cacheSize = CommonUtils.getTotalFileSize(changeFilePaths)
            // If activity is null here, the computed size is dropped and sizeText keeps its old
            // value.
            activity?.runOnUiThread {
                findViewById<TextView>(R.id.sizeText).text = cacheSize
            }
        }.start()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.logoutBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                // The null check makes the dialog and its callback get created only once.
                if (hintDialog == null){
                    hintDialog = HintDialog(activity)
                    hintDialog?.init()
                    hintDialog?.setData("退出登录","要辛苦集美小姐姐为你退出登录吗？","不用啦","么么哒")
                    hintDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback{
                        override fun onLeftClickCallback() {}

                        // Only the right button logs out; the left button just closes the dialog.
                        override fun onRightClickCallback() {
                            LogoutManager.Logout(activity)
                        }
                    })
                }
                hintDialog?.show()
            }
        })

        findViewById<RelativeLayout>(R.id.bt1).setOnClickListener {
            UpdateUserMessageActivity.Start(activity)
        }

        findViewById<RelativeLayout>(R.id.bt2).setOnClickListener {
            UpdatePhoneActivity.Start(activity)
        }

        findViewById<RelativeLayout>(R.id.bt3).setOnClickListener {
            UpdatePwdActivity.Start(activity)
        }

        findViewById<RelativeLayout>(R.id.bt4).setOnClickListener {
            // RxPermissions emits a single true only when both storage permissions are granted,
            // and false if either one is denied.
            rxPermissions?.request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
                ?.subscribe(Consumer<Boolean> { aBoolean ->
                    if (aBoolean) {
                        versionInitManager?.start(true)
                    } else {
                        ToastManager.imageToastError("没有权限,请到系统设置中赋予权限")
                    }
                })
        }

        findViewById<RelativeLayout>(R.id.bt5).setOnClickListener {
            // Built once, like hintDialog, and shown again on later clicks.
            if (clearFileDialog == null){
                clearFileDialog = HintDialog(activity)
                clearFileDialog?.init()
                clearFileDialog?.setData("提示","确认清除缓存吗?")
                clearFileDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback{
                    override fun onLeftClickCallback() {}

                    override fun onRightClickCallback() {
                        // The success toast is shown before the deletions run.
                        ToastManager.imageToastSuccess("清除成功")
                        // Deletes the same four paths that calculateFileSize sums.
                        CommonUtils.deleteFile(VersionInitManager.baseFilePath)
                        CommonUtils.deleteFile(FileStructure.getInstance().coopenPath)
                        CommonUtils.deleteFile(FileStructure.getInstance().dialogADPath)
                        CommonUtils.deleteFile(FileStructure.getInstance().lawyerFilePath)
                        // Recomputes the size so that sizeText reflects the cleared directories.
                        calculateFileSize()
                    }

                })
            }
            clearFileDialog?.show()

        }

        findViewById<RelativeLayout>(R.id.bt6).setOnClickListener {
            MyWebActivity.Start(activity, Urls.baseUserAgreement, "用户协议")
        }

        findViewById<RelativeLayout>(R.id.bt7).setOnClickListener {
            MyWebActivity.Start(activity, Urls.baseUserPrivacy, "隐私政策")
        }

        findViewById<RelativeLayout>(R.id.bt8).setOnClickListener {
            GesturePwdMainActivity.Start(activity)
        }

        findViewById<RelativeLayout>(R.id.bt9).setOnClickListener {
            UpgradeLogActivity.Start(activity)
        }

        findViewById<RelativeLayout>(R.id.bt11).setOnClickListener {
            // Passes context here, while the other rows pass activity.
            NotificationCommandActivity.Start(context)
        }

        findViewById<RelativeLayout>(R.id.bt10).setOnClickListener {
            val builder = QMUIDialog.MessageDialogBuilder(activity)
            builder.setMessage("注销账号请联系客服：${phone}")
            builder.addAction("取消") { dialog, index ->
                dialog?.dismiss()
            }
            builder.addAction("拨打") { dialog, index ->
                val i = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:${phone}")
                i.data = data
                activity.startActivity(i)
                dialog?.dismiss()
            }
            builder.show()
        }


    }
}

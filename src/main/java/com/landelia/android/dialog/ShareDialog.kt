package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.message.ChatSessionActivity
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.base.BaseDialog
import com.landelia.android.base.MessageEvent
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.Util
import com.landelia.android.utils.WechatShareManager
import com.landelia.android.view.LoadingForCommonDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import java.net.URL

class ShareDialog(activity1: Activity) : BaseDialog(activity1) {
    val activity: Activity = activity1;

    private var countText: TextView? = null

    private var messageBt: RelativeLayout? = null

    private var bt1: TextView? = null
    private var bt2: TextView? = null
    private var bt3: TextView? = null

    private var closeBt: ImageView? = null

    var title: String = ""
    var content: String = ""
    var url: String = ""
    var imagePath: String = ""

    var loadDialog: LoadingForCommonDialog? = null

    /**
     * Must run before show(): it creates the dialog, inflates the view and binds the views and
     * clicks.
     */
    fun init() {
        loadDialog = LoadingForCommonDialog(activity)
        if (loadDialog != null) loadDialog!!.init()

        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_share_layout, null)

        if (dialog != null) {
            dialog!!.setContentView(view!!)
        }
        // If the dialog has no window, init() returns here and no views or click handlers are
        // bound.
        val window = dialog!!.window ?: return
        window.setGravity(Gravity.BOTTOM)
        // Full width and content height, anchored to the bottom edge.
        var wlp = window.attributes
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wlp
        initView()
        initClick()
    }

    override fun initView() {
        closeBt = view?.findViewById(R.id.close_bt)
        messageBt = view?.findViewById(R.id.message_layout)
        countText = view?.findViewById(R.id.count_text)
        bt1 = view?.findViewById(R.id.bt_1)
        bt2 = view?.findViewById(R.id.bt_2)
        bt3 = view?.findViewById(R.id.bt_3)
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent != null && messageEvent.code == "UnreadMsgCountChange") {
            // For this code the event data must be an Int; any other type throws
            // ClassCastException here.
            setUnreadMsg(messageEvent.data as Int)
        }
    }

    fun setShareData(titleStr: String, contentStr: String, urlStr: String, imagePath: String) {
        title = titleStr
        content = contentStr
        url = urlStr
        this.imagePath = imagePath
    }

    override fun initClick() {
        closeBt?.setOnClickListener(View.OnClickListener { dismiss() })
        messageBt?.setOnClickListener(View.OnClickListener {
            ChatSessionActivity.Start(activity)
        })
        bt1?.setOnClickListener(View.OnClickListener {
            if (!WechatShareManager.isWeixinAvilible(activity)) {
                ToastManager.imageToastWarn("没有安装微信")
                return@OnClickListener
            }
            // bt1 and bt2 differ only in the second argument passed to shareByWebchat.
            threadCreateImageByte(object : ThreadCreateImageByteCallback {
                var model: WechatShareManager.ShareContentWebpage? = null

                override fun onCreateSuccess(data: ByteArray) {
                    // An empty array means the image could not be downloaded or scaled, so the
                    // bundled mipmap is shared instead.
                    model = if (data.isNotEmpty()) {
                        WechatShareManager.ShareContentWebpage(title, content, url, data)
                    } else {
                        WechatShareManager.ShareContentWebpage(title, content, url, R.mipmap.login_new_1)
                    }
                    WechatShareManager.getInstance(activity).shareByWebchat(model, SendMessageToWX.Req.WXSceneSession)
                }
            })
        })
        bt2?.setOnClickListener(View.OnClickListener {
            if (!WechatShareManager.isWeixinAvilible(activity)) {
                ToastManager.imageToastWarn("没有安装微信")
                return@OnClickListener
            }
            threadCreateImageByte(object : ThreadCreateImageByteCallback {
                var model: WechatShareManager.ShareContentWebpage? = null

                override fun onCreateSuccess(data: ByteArray) {
                    model = if (data.isNotEmpty()) {
                        WechatShareManager.ShareContentWebpage(title, content, url, data)
                    } else {
                        WechatShareManager.ShareContentWebpage(title, content, url, R.mipmap.login_new_1)
                    }
                    WechatShareManager.getInstance(activity).shareByWebchat(model, SendMessageToWX.Req.WXSceneTimeline)
                }
            })
        })
        bt3?.setOnClickListener(View.OnClickListener {
            CommonUtils.copy("123")
            ToastManager.imageToastSuccess("复制成功！")
        })
    }

    // Downloads the share image off the main thread and hands a 150x150 thumbnail (or an empty array on failure) back on the UI thread.
    private fun threadCreateImageByte(threadCreateImageByteCallback: ThreadCreateImageByteCallback) {
        loadDialog?.show()
        // Written on the worker thread and read in the UI-thread lambda. It stays empty if any
        // step throws, for example when imagePath is empty and URL() rejects it.
        var bytes: ByteArray = ByteArray(0)
        Thread {
            try {
                val url = URL(imagePath)
                val connection = url.openConnection()
                val inputStream = connection.getInputStream()
                var bitmap = BitmapFactory.decodeStream(inputStream)
                // Always 150x150 regardless of aspect ratio, so a 600x300 image is scaled by 0.25
                // horizontally and 0.5 vertically.
                val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
                bytes = Util.bmpToByteArray(scaledBitmap, true)
                bitmap.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs on success and failure alike, so the loading dialog is always dismissed and the
            // callback always fires.
            activity.runOnUiThread {
                if (loadDialog != null) loadDialog!!.dismiss()
                threadCreateImageByteCallback.onCreateSuccess(bytes)
            }
        }.start()
    }

    override fun onShowListener() {
        // Reads the current total on each show; later changes arrive through onEventRefreshData.
        setUnreadMsg(UnreadMsgManager.getTotalUnreadCount())
    }

    private fun setUnreadMsg(unreadCount: Int) {
        if (unreadCount > 0) {
            countText?.visibility = View.VISIBLE
            // 150 shows "99+" and 7 shows "7"; zero or a negative count hides the badge.
            countText?.text = if (unreadCount > 99) "99+" else unreadCount.toString()
        } else {
            countText?.visibility = View.GONE
        }
    }

    override fun onDismissListener() {
    }

    interface ThreadCreateImageByteCallback {
        fun onCreateSuccess(data: ByteArray)
    }

    companion object {
        fun Show(activity: Activity, titleStr: String, contentStr: String, urlStr: String) {
            // An empty imagePath makes the download fail, so sharing falls back to the bundled
            // mipmap.
            Show(activity, titleStr, contentStr, urlStr, "")
        }

        fun Show(activity: Activity, titleStr: String, contentStr: String, urlStr: String, imagePath: String) {
            val dialog = ShareDialog(activity)
            dialog.init()
            // Setting the data after init() still works, because the click handlers read title,
            // content, url and imagePath only when clicked.
            dialog.setShareData(titleStr, contentStr, urlStr, imagePath)
            dialog.show()
        }
    }
}

/*
 * Runs a dialog anchored to the bottom of the screen where the user types a code and taps a send
 * button that starts a 120-second countdown. init() must run before show(): it builds the loading
 * tip dialog and the Dialog, inflates the layout, binds the views through initView(), and then
 * sets the window's gravity and width. The countdown lives in runnable on this class's Handler,
 * which reposts itself every second and rewrites sendCodeBt. A text watcher on inputCode restyles
 * the confirm button as the field empties or fills.
 */
package com.landelia.android.activity.setting.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.MyTextWatcher
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

public class MsgVerifyDialog public constructor(activity: Activity, type: Int) {
    var activity: Activity
    var layoutInflater: LayoutInflater?
    private var loadingDialog: QMUITipDialog? = null
    private var msgVerifyDialogCallback: MsgVerifyDialogCallback? = null
    /**
     * Marks that a countdown is running: the send click sets it, and runnable clears it when time
     * reaches zero.
     */
    private var sending = false
    /**
     * Seconds left in the countdown. The send click resets it to 120, and each tick of runnable
     * lowers it by one before checking it.
     */
    private var time = 120
    /**
     * Handler() binds to the Looper of the thread that builds the dialog. Construction therefore
     * has to happen on a thread with a Looper, normally the main thread, and the ticks that touch
     * the views run there too.
     */
    private var handler = Handler()
    private var view: View? = null
    private var dialog: Dialog? = null
    private var type: Int
    private var sendCodeBt: TextView? = null
    private var inputCode: EditText? = null

    /**
     * Each run lowers time first, so a countdown started at 120 shows 119 on the first tick. While
     * time stays above zero, the runnable reposts itself for one second later and shows the count,
     * padded with a zero below ten (9 shows as "09 秒"). At zero it stops reposting, re-enables the
     * button and restores its label and active style.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            // handler自带方法实现定时器
            time--
            if (time > 0) {
                handler.postDelayed(this, 1000)
                val str = if (time < 10) {
                    "0$time 秒"
                } else {
                    time.toString() + " 秒"
                }
                sendCodeBt?.text = str
            } else {
                sending = false
                sendCodeBt?.text = "获取验证码"
                sendCodeBt?.isEnabled = true
                sendCodeBt?.setBackgroundResource(R.drawable.buttom_style1_60)
                sendCodeBt?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.white
                    )
                )
            }
        }
    }

    fun getLoadingDialog(): QMUITipDialog? {
        return loadingDialog
    }

    fun setLoadingDialog(loadingDialog: QMUITipDialog?) {
        this.loadingDialog = loadingDialog
    }

    fun getMsgVerifyDialogCallback(): MsgVerifyDialogCallback? {
        return msgVerifyDialogCallback
    }

    fun setMsgVerifyDialogCallback(msgVerifyDialogCallback: MsgVerifyDialogCallback?) {
        this.msgVerifyDialogCallback = msgVerifyDialogCallback
    }

    fun getView(): View? {
        return view
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun getSendCodeBt(): TextView? {
        return sendCodeBt
    }

    fun setSendCodeBt(sendCodeBt: TextView?) {
        this.sendCodeBt = sendCodeBt
    }

    fun getInputCode(): EditText? {
        return inputCode
    }

    fun setInputCode(inputCode: EditText?) {
        this.inputCode = inputCode
    }

    fun getDialog(): Dialog? {
        return dialog
    }

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    fun init() {
        loadingDialog =
            QMUITipDialog.Builder(activity).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...").create()
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater!!.inflate(R.layout.dialog_msg_verify, null)
        dialog?.setContentView(view!!)
        initView()
        // If the dialog has no window, init() returns here without setting gravity or width,
        // though the views and listeners are already bound.
        val dialogWindow = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM) // 底部
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度充满屏幕
        dialogWindow.attributes = lp
    }

    fun initView() {
        UserMessageManager.getUserMessage(activity)
        val closeBt: TextView? = view?.findViewById(R.id.closeBt)
        val rightBt: TextView? = view?.findViewById(R.id.rightBt)
        val backIv: ImageView? = view?.findViewById(R.id.backIv)
        sendCodeBt = view?.findViewById(R.id.sendCodeBt)
        inputCode = view?.findViewById(R.id.inputCode)

        val myTextWatcher = MyTextWatcher()
        myTextWatcher.myTextWatcherCallback = object : MyTextWatcher.MyTextWatcherCallback {
            override fun afterTextChanged() {
                // TextUtils.isEmpty also counts null text as empty, so a missing inputCode leaves
                // the confirm button grey.
                if (TextUtils.isEmpty(inputCode?.text)) {
                    rightBt?.setBackgroundResource(R.drawable.buttom_style3_60)
                    rightBt?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.gray1
                        )
                    )
                } else {
                    rightBt?.setBackgroundResource(R.drawable.buttom_style1_60)
                    rightBt?.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                }
            }
        }
        inputCode?.addTextChangedListener(myTextWatcher)

        sendCodeBt?.setOnClickListener {
            // Resetting time and posting with zero delay runs the first tick on the next pass of
            // the message loop. Disabling the button stops another tap from posting a second copy
            // of runnable while one is already counting.
            time = 120
            sending = true
            sendCodeBt?.isEnabled = false
            sendCodeBt?.setBackgroundResource(R.drawable.buttom_style3_60)
            sendCodeBt?.setTextColor(ContextCompat.getColor(activity, R.color.gray1))
            handler.postDelayed(runnable, 0)
        }

        backIv?.setOnClickListener {
            dismiss()
        }

        closeBt?.setOnClickListener {
            dismiss()
        }

        rightBt?.setOnClickListener {
        }
    }

    private fun sendMsg(phone: String) {
    }

    private fun checkauthcode(phone: String, type: Int) {
    }

    public interface MsgVerifyDialogCallback {
        public fun onVerifySuccess()
    }

    fun show() {
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    private fun dismiss() {
        // Closing does not cancel the pending countdown runnable, so reopening shows the time left.
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }

    /**
     * Cancels the pending countdown tick; the host calls it from onDestroy.
     */
    fun release() {
        handler.removeCallbacks(runnable)
    }

    init {
        this.activity = activity
        layoutInflater = LayoutInflater.from(activity)
        this.type = type
    }
}

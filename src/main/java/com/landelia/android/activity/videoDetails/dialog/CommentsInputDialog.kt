/*
 * Builds a full-width comment input dialog anchored at the bottom and hands the typed text to
 * commentsInputDialogCallback when the send button is tapped. init must run before show, because
 * it creates the dialog, inflates the layout, finds the views and wires the listeners; until then
 * show and dismiss do nothing to the dialog. show opens the dialog only for a logged-in user and
 * otherwise sends the user to the login screen. The dialog closes itself whenever the soft
 * keyboard hides.
 */
package com.landelia.android.activity.videoDetails.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.SoftKeyBoardListener
import com.landelia.android.utils.ToastManager

class CommentsInputDialog(var activity: Activity) {
    var dialog: Dialog? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)

    /**
     * 初始化对话框
     */
    fun init() {
        dialog = Dialog(activity, R.style.BottomDialog)
        view = layoutInflater.inflate(R.layout.dialog_comments_input_layout, null)
        dialog?.setContentView(view!!)
        // If the dialog has no window this returns early, which also skips initView, so the views
        // and click listeners stay unset.
        val dialogWindow = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT//宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
        initView()
        dialog?.setCanceledOnTouchOutside(true)
    }

    var inputText: EditText? = null
    var sendBt: TextView? = null
    fun initView() {
        inputText = view?.findViewById(R.id.input_edit)

        sendBt = view?.findViewById(R.id.sendBt)
        initClick()

    }

    private fun initClick() {
        sendBt?.setOnClickListener {
            // The text is handed over before the field is cleared, so the callback receives what
            // was typed.
            commentsInputDialogCallback?.onClickCallback(
                inputText?.text.toString()
            )
            inputText?.setText("")
        }


        SoftKeyBoardListener.setListener(activity, object :
            SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
            }

            // Hiding the keyboard dismisses the dialog, so closing the keyboard also ends input.
            override fun keyBoardHide(height: Int) {
                dismiss()
            }
        })

    }

    fun show() {
        if(!UserTokenManager.isLogin()){
            ToastManager.imageToastWarn("请登录")
            LoginActivity.StartCanBack(activity)
        }else{
            // The dialog is not shown over an activity that is finishing.
            if (!activity.isFinishing) {
                dialog?.show()
                inputText?.isFocusable = true
                inputText?.isFocusableInTouchMode = true
                inputText?.requestFocus()
            }
        }
    }

    fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }

    interface CommentsInputDialogCallback {
        fun onClickCallback(text: String)
    }

    var commentsInputDialogCallback: CommentsInputDialogCallback? = null

}

/*
 * Shows a non-cancelable dialog from dialog_login_abnormal, with a title, an optional message and
 * up to two buttons; it manages its own Dialog rather than extending BaseDialog. init() creates
 * the Dialog, sets the inflated view, turns off cancelling and calls initView. initView both finds
 * the widgets and attaches the button listeners. Because the dialog cannot be cancelled, the
 * buttons are its way out: each one dismisses and then calls its LoginAbnormalDialogCallback
 * method if one is set. Both show and dismiss do nothing while the activity is finishing.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

class LoginAbnormalDialog(val activity: Activity) {

    var titleText: TextView? = null
    var contentText: TextView? = null
    var leftBt: TextView? = null
    var rightBt: TextView? = null

    var dialog: Dialog? = null

    var layoutInflater = LayoutInflater.from(activity)

    var view: View? = null

    @JvmField
    var loginAbnormalDialogCallback: LoginAbnormalDialogCallback? = null
    fun setLoginAbnormalDialogCallback(loginAbnormalDialogCallback: LoginAbnormalDialogCallback?) { this.loginAbnormalDialogCallback = loginAbnormalDialogCallback }

    var isForcedUpdating = false


    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_login_abnormal, null)
        // The view was inflated on the line above, so the non-null assertion holds here.
        dialog?.setContentView(view!!)
        // The back key and outside touches do not close the dialog.
        dialog?.setCancelable(false)
        initView()
    }

    fun setData(title: String, content: String) {
        titleText?.text = title
        // An empty message hides the message view completely instead of leaving a blank area.
        if (!TextUtils.isEmpty(content)) {
            contentText?.visibility = View.VISIBLE
            contentText?.text = content
        } else {
            contentText?.visibility = View.GONE
        }
    }

    /**
     * Each label is handled on its own: an empty string hides only that button, e.g. setBtText("",
     * "OK") shows just the right button.
     */
    fun setBtText(leftText :String, rightText: String){
        if (!TextUtils.isEmpty(leftText)) {
            leftBt?.text = leftText
            leftBt?.visibility = View.VISIBLE
        } else {
            leftBt?.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightBt?.text = rightText
            rightBt?.visibility = View.VISIBLE
        } else {
            rightBt?.visibility = View.GONE
        }
    }

    fun initView() {
        titleText = view?.findViewById(R.id.title) as TextView?
        contentText = view?.findViewById(R.id.content) as TextView?
        leftBt = view?.findViewById(R.id.leftBt) as TextView?
        rightBt = view?.findViewById(R.id.rightBt) as TextView?
        leftBt?.setOnClickListener {
            dismiss()
            if (null != loginAbnormalDialogCallback) {
                loginAbnormalDialogCallback!!.onLeftClickCallback()
            }
        }

        rightBt?.setOnClickListener(object : NoMultipleClickListener() {

            override fun onNoMultipleClick(v: View?) {
                dismiss()
                if (null != loginAbnormalDialogCallback) {
                    loginAbnormalDialogCallback!!.onRightClickCallback()
                }
            }
        })
    }


    fun show() {
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    fun dismiss() {
        // Like show(), the call is skipped while the activity is finishing.
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }

    interface LoginAbnormalDialogCallback {

        fun onLeftClickCallback()

        fun onRightClickCallback()
    }

}

/*
 * Shows a dialog with one button. Tapping it closes the dialog and then calls
 * feedbackSuccessDialogCallback, if one is set. Callers construct it, call init() to create the
 * Dialog, inflate the layout and attach the listener, and then call show(); show() before init()
 * does nothing. The listener reads the callback only at click time, so the callback can be set
 * before or after init().
 */
package com.landelia.android.activity.setting.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R

public class FeedbackSuccessDialog public constructor(activity: Activity) {
    var feedbackSuccessDialogCallback: FeedbackSuccessDialogCallback? = null
    var activity: Activity
    var layoutInflater: LayoutInflater?
    private var view: View? = null
    private var dialog: Dialog? = null
    var bt: TextView? = null
    get() = field
    set(bt) {
        field = bt
    }

    var feedbackSuccessDialog: FeedbackSuccessDialog? = null
    fun getDialog(): Dialog? {
        return dialog
    }

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    fun getView(): View? {
        return view
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater!!.inflate(R.layout.dialog_feedback_success, null)
        dialog?.setContentView(view!!)
        initView()
    }

    fun initView() {
        bt = view?.findViewById(R.id.bt)
        bt?.setOnClickListener {
            dismiss()
            // This runs after dismiss(), so the host reacts with the dialog already closed; with
            // no callback set, the tap only closes the dialog.
            feedbackSuccessDialogCallback?.onClickCallback()
        }
    }

    fun show() {
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }

    interface FeedbackSuccessDialogCallback {
        fun onClickCallback()
    }

    init {
        this.activity = activity
        layoutInflater = LayoutInflater.from(activity)
    }
}

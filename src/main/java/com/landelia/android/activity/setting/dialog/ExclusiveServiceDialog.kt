/*
 * Shows a dialog with a close button and a call button. The call button closes the dialog and
 * opens the phone dialer with a fixed number already filled in. The constructor stores the
 * activity and an inflater made from it. init() must run before show(), because it creates the
 * Dialog, inflates the layout and attaches the click listeners; before that, dialog is null and
 * show() does nothing. Both show() and dismiss() are skipped while the activity is finishing.
 */
package com.landelia.android.activity.setting.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R

class ExclusiveServiceDialog public constructor(activity: Activity) {
    var activity: Activity
    var layoutInflater: LayoutInflater?
    private var view: View? = null
    private var dialog: Dialog? = null
    var bt: TextView? = null
    get() = field
    set(bt) {
        field = bt
    }

    var feedbackSuccessDialog: ExclusiveServiceDialog? = null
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
        view = layoutInflater!!.inflate(R.layout.dialog_exclusive_service, null)
        dialog?.setContentView(view!!)
        initView()
    }

    fun initView() {
        bt = view?.findViewById(R.id.bt)
        val closeBt: TextView? = view?.findViewById(R.id.closeBt)
        val tvPhone: TextView? = view?.findViewById(R.id.rightBt)

        closeBt?.setOnClickListener {
            dismiss()
        }

        tvPhone?.setOnClickListener {
            dismiss()
            // ACTION_DIAL only opens the dialer with the number filled in and leaves the call to
            // the user, so it needs no call permission.
            val intent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:" + "400-000-0000")
            intent.data = data
            activity.startActivity(intent)
        }
    }

    fun show() {
        // Skipping show() while the activity is finishing keeps a window from being shown for an
        // activity that is going away.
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

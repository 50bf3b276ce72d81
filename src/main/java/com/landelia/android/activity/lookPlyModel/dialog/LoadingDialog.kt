/*
 * Wraps a Dialog that shows dialog_loading with a text label. init must run before setLoadingText,
 * show or dismiss; until then the dialog and label are null and those calls do nothing.
 */
package com.landelia.android.activity.lookPlyModel.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R

class LoadingDialog(val activity: Activity) {
    var dialog: Dialog? = null
    var content: TextView? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)
    val list = ArrayList<String>()

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle3)
        view = layoutInflater.inflate(R.layout.dialog_loading, null)
        dialog?.setContentView(view!!)
        initView()
    }

    fun initView() {
        content = view?.findViewById(R.id.content)
    }

    fun setLoadingText(str: String) {
        content?.text = str
    }

    /**
     * Does nothing while the activity is finishing. Dismiss still runs while the activity is
     * finishing.
     */
    fun show() {
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    /**
     * Skipped once the activity is destroyed, so a late dismiss after the activity is gone is a
     * no-op.
     */
    fun dismiss() {
        if (!activity.isDestroyed) {
            dialog?.dismiss()
        }
    }
}

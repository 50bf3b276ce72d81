/*
 * Wraps an update dialog built from dialog_update_version, whose left and right buttons report to
 * a UserConfigDialogCallback. init must be called before setData, isCompelUpdate or show, because
 * until then the dialog and views are null and those calls silently do nothing. Forced mode hides
 * the left button, which leaves only the right action.
 */
package com.landelia.android.upgrade

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

class UpdateVersionDialog(val activity: Activity) {

    var dialog: Dialog? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)
    var titleText: TextView? = null
    var contentText: TextView? = null
    var leftBt: TextView? = null
    var rightBt: TextView? = null
    @JvmField
    var userConfigDialogCallback: UserConfigDialogCallback? = null
    fun setUserConfigDialogCallback(userConfigDialogCallback: UserConfigDialogCallback?) { this.userConfigDialogCallback = userConfigDialogCallback }

    var isForcedUpdating = false

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_update_version, null)
        dialog?.setContentView(view!!)
        initView()
        initClick()
    }

    fun setData(content: String) {
        contentText?.text = content
    }

    fun isCompelUpdate(b: Boolean) {
        isForcedUpdating = b
        // Both branches make the dialog non-cancelable; the flag only changes whether the left
        // button is shown.
        if (b) {
            dialog?.setCancelable(false)
            leftBt?.visibility = View.GONE
        } else {
            dialog?.setCancelable(false)
            leftBt?.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        titleText = view?.findViewById(R.id.title)
        contentText = view?.findViewById(R.id.content)
        leftBt = view?.findViewById(R.id.left)
        rightBt = view?.findViewById(R.id.right)
    }

    private fun initClick() {
        // Dismisses the dialog and calls VersionInitManager.checkComplete before it notifies the
        // callback.
        leftBt?.setOnClickListener {
            dismiss()
            VersionInitManager.checkComplete()
            userConfigDialogCallback?.onLeftClickCallback()
        }
        rightBt?.setOnClickListener(object : NoMultipleClickListener() {

            // This does not dismiss the dialog; closing it is left to the callback.
            override fun onNoMultipleClick(v: View?) {
                userConfigDialogCallback?.onRightClickCallback()
            }

        })
    }

    interface UserConfigDialogCallback {
        fun onLeftClickCallback()
        fun onRightClickCallback()
    }


    fun show() {
        if (!activity.isFinishing) dialog?.show()
    }

    fun dismiss() {
        if (!activity.isDestroyed) dialog?.dismiss()
    }

}

/*
 * Shows a bottom sheet with a title, a text body and a close button, sized to the full screen
 * width and half its height. init must run before setData or show: it creates the dialog and looks
 * up the views, and setData writes through the nullable view fields, so text set earlier is
 * silently dropped. show and dismiss do nothing once the activity is finishing.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class BottomDialog(val activity: Activity) {
    var dialog: Dialog? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)
    private var closeBt: ImageView? = null
    private var titleText: TextView? = null
    private var contentText: TextView? = null

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_bottom_view, null)
        dialog?.setContentView(view!!)
        // If the dialog has no window, init returns here, so initView never runs and the title,
        // content and close button stay null.
        val dialogWindow: Window = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // This uses half the screen height, for example 2400px gives 1200px. Width MATCH_PARENT
        // fills the screen.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) / 2
        dialogWindow.attributes = lp
        initView()

    }


    fun initView() {
        closeBt = view?.findViewById(R.id.close_bt)
        titleText = view?.findViewById(R.id.title)
        contentText = view?.findViewById(R.id.content)
        initClick()
    }

    fun setData(title: String, content: String) {
        titleText?.text = title
        contentText?.text = content
    }


    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }
    }

    fun show() {
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    /**
     * Private, so the close button is the only thing here that closes the sheet.
     */
    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }

    }

}

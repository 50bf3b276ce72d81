/*
 * Shows a full-screen dialog from R.layout.dialog_base_filtrate, anchored to the right with style
 * ActionSheetDialogStyle4, and reports every dismissal through filtrateDialogCallback. Tapping the
 * bg view or top_view closes it. show resizes top_view to the given pixel height before showing
 * and records the tag for later reading.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.landelia.android.R

class FiltrateBaseDialog(var activity: Activity) : View.OnClickListener {
    var dialog: Dialog? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)
    private var bg: View? = null
    private var topView: View? = null
    var filtrateDialogCallback: FiltrateDialogCallback? = null
    var tag = 0
    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle4)
        view = layoutInflater.inflate(R.layout.dialog_base_filtrate, null)
        dialog?.setContentView(view!!)
        // Runs on every dismissal, whether it comes from dismiss(), from the bg or top_view taps,
        // or from any other way the dialog closes.
        dialog?.setOnDismissListener {
            filtrateDialogCallback?.onDismissCallback()
        }
        // Without a window, init returns early and initView never runs, so bg and topView stay
        // null and show only shows the dialog.
        val dialogWindow: Window = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.RIGHT)
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        initView()
    }

    fun initView() {
        bg = view?.findViewById(R.id.bg)
        bg?.setOnClickListener {
            dismiss()
        }
        topView = view?.findViewById(R.id.top_view)
        topView?.setOnClickListener {
            dismiss()
        }
    }


    override fun onClick(v: View?) {
    }


    fun show(tag: Int, height: Int) {
        if (!activity.isFinishing) {
            // If topView or its layout params are null, the resize is skipped and the dialog still
            // shows.
            val params = topView?.layoutParams
            params?.height = height
            topView?.setLayoutParams(params)
            dialog?.show()
            // tag is stored only when the dialog actually shows; a finishing activity keeps the
            // previous value.
            this.tag = tag
        }
    }

    fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }


    interface FiltrateDialogCallback {
        fun onDismissCallback()
    }
}

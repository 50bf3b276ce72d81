/*
 * Builds a bottom-anchored, full-width sheet from dialog_select_sex with a close button and two
 * choice buttons. Each choice button dismisses the sheet and then reports a choice through
 * SelectSexDialogCallback. The caller sets the callback, calls init once and then calls show.
 * Before init the dialog is null, so show and dismiss do nothing.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

class SelectSexDialog(var activity: Activity) {

    var dialog: Dialog? = null
    var dialogWindow: Window? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)

    var bt1: LinearLayout? = null
    var bt2: LinearLayout? = null

    interface SelectSexDialogCallback {
        fun onSelectBoyClick()

        fun onSelectGirlClick()
    }

    @JvmField var selectSexDialogCallback: SelectSexDialogCallback? = null
    fun setSelectSexDialogCallback(selectSexDialogCallback: SelectSexDialogCallback?) { this.selectSexDialogCallback = selectSexDialogCallback }

    /**
     * 初始化
     */
    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_select_sex, null)
        dialog?.setContentView(view!!)
        // If the dialog has no window, init stops here and initView never runs, so none of the
        // buttons get listeners.
        val window = dialog!!.window ?: return
        dialogWindow = window
        dialogWindow?.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams? = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = lp
        initView()
    }

    /**
     * 初始化控件
     */
    fun initView() {

        bt1 = view?.findViewById(R.id.boyBt)
        bt2 = view?.findViewById(R.id.girlBt)
        view?.findViewById<ImageView>(R.id.closeImgBt)?.setOnClickListener {
            dismiss()
        }
        // The callback runs after dismiss. When the activity is finishing, dismiss returns early
        // but the callback still fires.
        bt1?.setOnClickListener {
            dismiss()
            selectSexDialogCallback?.onSelectGirlClick()
        }
        // Only this button goes through NoMultipleClickListener; the close button and the other
        // choice button use plain listeners.
        bt2?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                dismiss()
                selectSexDialogCallback?.onSelectBoyClick()
            }
        })

    }

    /**
     * 显示底部对话框
     */
    fun show() {
        // Skips showing on a finishing activity, and dismiss applies the same check.
        if (activity.isFinishing) return
        dialog?.show()
    }

    /**
     * 隐藏对话框
     */
    fun dismiss() {
        if (activity.isFinishing) return
        dialog?.dismiss()
    }

}

/*
 * Shows a two-button hint dialog and reports which button was pressed through
 * nOThreeDimensionsModelHintDialogCallback. init inflates the layout and calls initView, which
 * binds both buttons, so init must run before show. Each button closes the dialog first and then
 * calls its own callback method.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.landelia.android.utils.NoMultipleClickListener

class NOThreeDimensionsModelHintDialog(var activity: Activity) {
    var dialog: Dialog? = null
    var layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    var view: View? = null
    var hintText: TextView? = null
    var leftBt: TextView? = null
    var rightBt: TextView? = null
    /**
     * The callback is a plain field; the setter below lets callers assign it with a method call.
     */
    @JvmField var nOThreeDimensionsModelHintDialogCallback: NOThreeDimensionsModelHintDialogCallback? = null
    fun setNOThreeDimensionsModelHintDialogCallback(nOThreeDimensionsModelHintDialogCallback: NOThreeDimensionsModelHintDialogCallback?) { this.nOThreeDimensionsModelHintDialogCallback = nOThreeDimensionsModelHintDialogCallback }

    interface NOThreeDimensionsModelHintDialogCallback {
        fun onLeftClickCallback()
        fun onRightClickCallback()
    }

    fun init() {
        dialog = Dialog(activity, com.landelia.android.R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(com.landelia.android.R.layout.dialog_no_three_dimensions_model_hint, null)
        dialog!!.setContentView(view!!)
        initView()
    }

    fun initView() {
        hintText = view?.findViewById(com.landelia.android.R.id.hintTV)
        leftBt = view?.findViewById(com.landelia.android.R.id.dialogNOThreeDimensionsHintLeftBtTV)
        rightBt = view?.findViewById(com.landelia.android.R.id.dialogNOThreeDimensionsHintRightBtTV)
        // Dismisses before notifying, and the safe call means a missing callback just closes the
        // dialog.
        leftBt?.setOnClickListener {
            dismiss()
            nOThreeDimensionsModelHintDialogCallback?.onLeftClickCallback()
        }
        // The right button goes through NoMultipleClickListener, whose onNoMultipleClick repeats
        // the same dismiss-then-notify order.
        rightBt?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                dismiss()
                nOThreeDimensionsModelHintDialogCallback?.onRightClickCallback()
            }
        })
    }

    /**
     * Does nothing while the activity is finishing, and nothing if init has not created the
     * dialog.
     */
    fun show() {
        if (activity.isFinishing) {
            return
        }
        dialog?.show()
    }

    fun dismiss() {
        if (activity.isFinishing) {
            return
        }
        dialog?.dismiss()
    }
}

/*
 * Shows a non-cancelable dialog over BaseDialog and the dialog_order_change layout, with a message
 * and two buttons. init() creates the Dialog, sets the inflated view, turns off cancelling, and
 * then runs initView and initClick in that order, so the listeners attach to widgets that have
 * already been found. Each button calls dismiss() and then a HintDialogCallback method if a
 * callback is set.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.base.BaseDialog
import com.landelia.android.utils.NoMultipleClickListener

class OrderChangeDialog(val activity: Activity) : BaseDialog(activity) {

    var titleText: TextView? = null
    var contentText: TextView? = null
    var bt1: TextView? = null
    var bt2: TextView? = null

    var layoutInflater = LayoutInflater.from(activity)

    @JvmField
    var hintDialogCallback: HintDialogCallback? = null
    fun setHintDialogCallback(hintDialogCallback: HintDialogCallback?) { this.hintDialogCallback = hintDialogCallback }

    fun init() {
        this.dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        this.view = layoutInflater.inflate(R.layout.dialog_order_change, null)
        dialog?.setContentView(this.view)
        dialog?.setCancelable(false)
        initView()
        initClick()
    }

    /**
     * Only the message is set; the title and button labels stay as the layout defines them.
     */
    fun setData(content :String){
        contentText?.text = content
    }

    override fun initView() {
        titleText = view?.findViewById(R.id.title) as TextView?
        contentText = view?.findViewById(R.id.content) as TextView?
        bt1 = view?.findViewById(R.id.bt1) as TextView?
        bt2 = view?.findViewById(R.id.bt2) as TextView?
    }

    override fun initClick() {
        // bt2 drives the left callback and bt1 drives the right one, so the order of the buttons
        // does not follow the callback names.
        bt2?.setOnClickListener {
            dismiss()
            if (null != hintDialogCallback) {
                hintDialogCallback!!.onLeftClickCallback()
            }
        }

        // Only bt1 goes through NoMultipleClickListener; bt2 takes a plain listener.
        bt1?.setOnClickListener(object : NoMultipleClickListener() {

            override fun onNoMultipleClick(v: View?) {
                dismiss()
                if (null != hintDialogCallback) {
                    hintDialogCallback!!.onRightClickCallback()
                }
            }
        })
    }

    override fun onShowListener() {

    }

    override fun onDismissListener() {

    }

    interface HintDialogCallback {

        fun onLeftClickCallback()

        fun onRightClickCallback()
    }

}

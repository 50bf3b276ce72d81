/*
 * Shows a non-cancelable message dialog from dialog_subscribe with a title, a body and one button
 * that closes it and then fires SubscribeDialogCallback. init must run before setData, because the
 * text views are looked up in initView. While they are null, setData silently does nothing.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R

class SubscribeDialog(val activity: Activity) {

    var dialog: Dialog? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)

    interface SubscribeDialogCallback {
        fun onClickCallback()
    }

    @JvmField var subscribeDialogCallback: SubscribeDialogCallback? = null
    fun setSubscribeDialogCallback(subscribeDialogCallback: SubscribeDialogCallback?) { this.subscribeDialogCallback = subscribeDialogCallback }

    var titleText: TextView? = null
    var contentText: TextView? = null
    var bt:TextView? = null

    /**
     * 初始化
     */
    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_subscribe, null)
        dialog?.setContentView(view!!)
        // With cancel disabled, back presses and outside taps do not close the dialog; it closes
        // through the yesBt handler or an explicit dismiss call.
        dialog?.setCancelable(false)
        initView()
    }

    fun setData(title: String, content: String) {
        titleText?.text = title
        contentText?.text = content
    }

    fun setData(title: String, content: SpannableStringBuilder) {
        titleText?.text = title
        // LinkMovementMethod makes clickable spans in the builder respond to taps. The
        // plain-string overloads never reset it, so once this overload has run, the text view
        // keeps the movement method.
        contentText?.movementMethod = LinkMovementMethod.getInstance()
        contentText?.text = content
    }

    fun setData(title: String, content: String, leftBtStr: String, rightBtStr: String) {
        titleText?.text = title
        contentText?.text = content
    }

    /**
     * 初始化控件
     */
    fun initView() {
        titleText = view?.findViewById(R.id.titleText)
        contentText = view?.findViewById(R.id.contentText)
        bt = view?.findViewById(R.id.yesBt)
        bt?.setOnClickListener {
            dismiss()
            subscribeDialogCallback?.onClickCallback()
        }
    }

    /**
     * 显示对话框
     */
    fun show() {
        // Does nothing on a finishing activity or before init has created the dialog.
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

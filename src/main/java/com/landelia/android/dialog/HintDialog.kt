/*
 * Shows a dialog with a title, a message and up to two buttons, using BaseDialog and the
 * dialog_hint layout. init() creates the Dialog and inflates the view, then initView looks up the
 * widgets and initClick wires the buttons, so setData has effect only after init. Each button
 * press calls dismiss() first, then the matching HintDialogCallback method if a callback is set.
 * The right button goes through NoMultipleClickListener, while the left one uses a plain listener.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.base.BaseDialog
import com.landelia.android.utils.NoMultipleClickListener

class HintDialog(val activity: Activity) : BaseDialog(activity) {

    var titleText: TextView? = null
    var contentText: TextView? = null
    var marginView: View? = null
    var leftBt: TextView? = null
    var rightBt: TextView? = null

    var layoutInflater = LayoutInflater.from(activity)

    @JvmField
    var hintDialogCallback: HintDialogCallback? = null
    fun setHintDialogCallback(hintDialogCallback: HintDialogCallback?) { this.hintDialogCallback = hintDialogCallback }

    fun init() {
        this.dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        this.view = layoutInflater.inflate(R.layout.dialog_hint, null)
        dialog?.setContentView(this.view)
        initView()
        initClick()
    }

    /**
     * Changes only the two texts; button labels and visibility keep whatever an earlier call or
     * the layout set.
     */
    fun setData(title :String, content :String){
        titleText?.text = title
        contentText?.text = content
    }

    /**
     * Single-button form: the empty right label hides the right button and the margin view, e.g.
     * setData("T", "C", "OK") shows only a left button labelled OK.
     */
    fun setData(title: String, content: String, btStr: String) {
        setData(title, content, btStr, "")
    }

    fun setData(title: String, content: String, leftBtStr: String, rightBtStr:String) {
        titleText?.text = title
        contentText?.text = content
        if (TextUtils.isEmpty(leftBtStr)) {
            leftBt?.visibility = View.GONE
        } else {
            leftBt?.visibility = View.VISIBLE
            leftBt?.text = leftBtStr
        }

        if (TextUtils.isEmpty(rightBtStr)) {
            rightBt?.visibility = View.GONE
        } else {
            rightBt?.visibility = View.VISIBLE
            rightBt?.text = rightBtStr
        }

        // The margin view is shown only when both buttons are shown; with one or no labels it is
        // gone.
        if (TextUtils.isEmpty(leftBtStr) || TextUtils.isEmpty(rightBtStr)) {
            marginView?.visibility = View.GONE
        }else{
            marginView?.visibility = View.VISIBLE
        }
    }

    override fun initView() {
        titleText = view?.findViewById(R.id.title) as TextView?
        contentText = view?.findViewById(R.id.content) as TextView?
        leftBt = view?.findViewById(R.id.leftBt) as TextView?
        rightBt = view?.findViewById(R.id.rightBt) as TextView?
        marginView = view?.findViewById(R.id.marginView)
    }

    override fun initClick() {
        leftBt?.setOnClickListener {
            dismiss()
            // The callback fires after dismiss(), so the handler runs once the dialog has been
            // asked to close.
            if (null != hintDialogCallback) {
                hintDialogCallback!!.onLeftClickCallback()
            }
        }

        rightBt?.setOnClickListener(object : NoMultipleClickListener() {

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

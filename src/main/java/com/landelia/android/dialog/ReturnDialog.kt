/*
 * Builds a dialog whose layout comes from a resource id and passes the inflated view to a listener
 * each time the dialog appears. The Builder gathers the layout, the outside-touch flag and the
 * listener. build() hands these to the dialog's private setters before calling init(), because
 * init reads those fields. show() and dismiss() do nothing while the owning activity is finishing,
 * and they act only when the showing state would change.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

class ReturnDialog(context: Activity) : Dialog(context) {
    private val mContext: Context = context
    private var mResourceId: Int = 0
    private lateinit var mView: View
    private var mCanceledOnTouchOutside: Boolean = true
    private lateinit var mListener: ReturnDialogListener

    interface ReturnDialogListener {
        fun view(view: View)
    }

    private fun init() {
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)
        // The view is inflated once, with no parent, so every show hands the listener this same
        // instance.
        mView = LayoutInflater.from(mContext).inflate(mResourceId, null)
        setContentView(mView)
    }

    private fun setOutTouch(cancel: Boolean) {
        mCanceledOnTouchOutside = cancel
    }

    private fun setResource(resource: Int) {
        mResourceId = resource
    }

    private fun setListener(listener: ReturnDialogListener) {
        mListener = listener
    }

    fun view(): View {
        return mView
    }

    override fun show() {
        if ((mContext as Activity).isFinishing) return
        if (!isShowing) {
            super.show()
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // The listener runs on each show that was not already showing.
            mListener.view(mView)
        }
    }

    override fun dismiss() {
        if ((mContext as Activity).isFinishing) return
        if (isShowing) {
            super.dismiss()
        }
    }

    class Builder(context: Activity) {
        private var context: Activity
        private var resource: Int = 0
        private var cancel: Boolean = true
        private lateinit var listener: ReturnDialogListener

        init {
            this.context = context
        }

        fun setResource(resource: Int) : Builder {
            this.resource = resource
            return this
        }

        fun setCancelOutside(cancel: Boolean) : Builder {
            this.cancel = cancel
            return this
        }

        fun setListener(listener: ReturnDialogListener) : Builder {
            this.listener = listener
            return this
        }

        /**
         * listener is lateinit, so calling build() before setListener throws when it is read.
         */
        fun build(): ReturnDialog {
            val dialog = ReturnDialog(context)
            dialog.setResource(resource)
            dialog.setOutTouch(cancel)
            dialog.setListener(listener)
            dialog.init()
            return dialog
        }
    }
}

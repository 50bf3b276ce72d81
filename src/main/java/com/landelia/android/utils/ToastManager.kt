/*
 * Shows short custom toasts that pair a message with a success, error or warning icon, using one
 * Toast kept in the companion object. The three shortcuts pass a fixed code and duration to
 * imageToast. imageToast creates the shared Toast on first use, inflates a new toast_view layout,
 * and fills in its text and icon. It then sets the view, duration and position before showing it.
 * Because the Toast is shared, each call replaces the view of the one before.
 */
package com.landelia.android.utils

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 对Toast统一管理
 */
class ToastManager {
    companion object {

        /**
         * Created once by initImageToast and then reused by every later toast.
         */
        private var imageToast: Toast? = null

        /**
         * imageToast compares the code to these values to pick the icon; any other code leaves the
         * layout's own image.
         */
        val success = 0b1100100
        val error = 0b1100101
        val warn = 0b1100110

        fun imageToastSuccess(message: String) {
            imageToast(message, success, 2000)
        }

        fun imageToastError(message: String) {
            imageToast(message, error, 2000)
        }

        fun imageToastWarn(message: String) {
            imageToast(message, warn, 2000)
        }

        /**
         * Builds the Toast only when none exists; imageToast replaces the gravity set here on
         * every call.
         */
        private fun initImageToast(): Toast? {
            if (imageToast == null) {
                imageToast = Toast(MyApplication.getContext())
                imageToast?.setGravity(
                    Gravity.CENTER,
                    0,
                    QMUIDisplayHelper.getScreenHeight(MyApplication.getContext()) / 2
                )
            }
            return imageToast
        }

        /**
         * A String message is shown as is, and an Int is taken as a string resource id; any other
         * type keeps the layout's default text.
         */
        fun imageToast(message: Any, code: Int, duration: Int) {
            initImageToast()

            imageToast?.apply {
                val view = LayoutInflater.from(MyApplication.getContext())
                    .inflate(R.layout.toast_view, null)

                val text = view.findViewById<TextView>(R.id.txtContent)
                if (message is String) {
                    text.text = message
                } else if (message is Int) {
                    text.setText(message)
                }

                val myCustomLayout = view.findViewById<LinearLayout>(R.id.toast_layout)

                // mutate gives this view its own drawable state, so setting alpha to 200 of 255
                // leaves other users of the same background unchanged.
                myCustomLayout.background.mutate().alpha = 200


                val imgContent = view.findViewById<ImageView>(R.id.imgContent)
                if (code == success) {
                    imgContent.setImageResource(R.mipmap.success_icon)
                }

                if (code == error) {
                    imgContent.setImageResource(R.mipmap.error_icon)
                }

                if (code == warn) {
                    imgContent.setImageResource(R.mipmap.warn_icon)
                }

                setView(view)

                setDuration(duration)

                setGravity(Gravity.BOTTOM, 0, 400)

                show()
            }
        }
    }
}

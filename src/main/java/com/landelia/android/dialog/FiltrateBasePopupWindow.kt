/*
 * Shows a full-width drop-down popup built from the dialog_base_filtrate layout, and callers put
 * their own view into its container. init() must run first: it creates the PopupWindow, inflates
 * the layout and calls initView to find the bg view and the contentView container. Until then,
 * setContentView and show do nothing, because those fields are still null. Tapping the bg view
 * dismisses the popup.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.landelia.android.R

class FiltrateBasePopupWindow(var activity: Activity) :
    View.OnClickListener {


    private var contentView: LinearLayout? = null
    var popupWindow //主窗口
            : PopupWindow? = null
    private var bg: View? = null

    var layoutInflater = LayoutInflater.from(activity)

    var view: View? = null

    var tag = 0

    var filtrateDialogCallback: FiltrateDialogCallback? = null

    fun init() {
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        popupWindow?.isOutsideTouchable = true

        view = layoutInflater.inflate(R.layout.dialog_base_filtrate, null)

        popupWindow?.contentView = view

        initView()
    }


    fun setContentView(contentView: View?) {
        // Clears the container first, so the popup holds at most the one view passed in.
        this.contentView?.removeAllViews()
        this.contentView?.addView(contentView)
    }

    fun initView() {
        bg = view?.findViewById(R.id.bg)
        contentView = view?.findViewById(R.id.contentView) as LinearLayout?

        bg?.setOnClickListener { dismiss() }
    }

    fun show(view: View) {
        // Skipped while the activity is finishing, so no window is attached to an activity that is
        // going away.
        if (!activity.isFinishing) {
            popupWindow?.showAsDropDown(view)
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }


    override fun onClick(v: View?) {

    }

    interface FiltrateDialogCallback {

        fun onDismissCallback()
    }

}

/*
 * Wraps a Dialog built from dialog_navigation_select in the ActionSheetDialogStyle theme, placed
 * at the bottom of the window at full width and content height. init creates the dialog and wires
 * its four buttons. Three of the buttons are each tied to one callback method, and the cancel
 * button only closes the dialog. show and dismiss do nothing while the activity is finishing.
 */
package com.landelia.android.activity.address.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.landelia.android.R

/**
 * Bottom sheet that lets the user pick the map app to navigate with. Call init() once before
 * show(). Each choice closes the sheet first and then reaches the callback.
 */
class NavigationSelectDialog(var activity: Activity) {

    var dialog: Dialog? = null
    var view: View? = null
    var layoutInflater: LayoutInflater = LayoutInflater.from(activity)

    private var navigationSelectDialogCallback: NavigationSelectDialogCallback? = null

    interface NavigationSelectDialogCallback {
        fun onSelectBaidu()

        fun onSelectGaode()

        fun onSelectTenxn()
    }

    fun setNavigationSelectDialogCallback(callback: NavigationSelectDialogCallback?) {
        navigationSelectDialogCallback = callback
    }

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_navigation_select, null)
        // view was assigned on the line above, so the !! here cannot meet null.
        dialog?.setContentView(view!!)
        initView()
        // If the dialog has no window, init stops here and the dialog keeps its default size and
        // gravity. The buttons are already wired by this point.
        val window = dialog!!.window ?: return
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    private fun initView() {
        // The lookups are null-safe, so a button id missing from the layout just leaves that
        // choice without a listener.
        view?.findViewById<TextView>(R.id.baiduBt)?.setOnClickListener {
            dismiss()
            navigationSelectDialogCallback?.onSelectBaidu()
        }
        view?.findViewById<TextView>(R.id.gaodeBt)?.setOnClickListener {
            dismiss()
            navigationSelectDialogCallback?.onSelectGaode()
        }
        view?.findViewById<TextView>(R.id.tencentBt)?.setOnClickListener {
            dismiss()
            navigationSelectDialogCallback?.onSelectTenxn()
        }
        view?.findViewById<TextView>(R.id.cancelBt)?.setOnClickListener {
            dismiss()
        }
    }

    fun show() {
        // Before init the dialog is null and this does nothing. A finishing activity is skipped,
        // so no dialog is shown on a window that is going away.
        if (activity.isFinishing) return
        dialog?.show()
    }

    fun dismiss() {
        if (activity.isFinishing) return
        dialog?.dismiss()
    }
}

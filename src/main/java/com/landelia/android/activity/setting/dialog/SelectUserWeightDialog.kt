/*
 * Shows a bottom-anchored sheet dialog with a wheel of eight weight ranges and reports the
 * confirmed range through a callback. Callers must call init() once before show(), because init
 * builds the dialog, inflates the layout and, through initView, fills the wheel and wires the
 * cancel and confirm buttons. The confirmed position is kept in currentIndex, so the next show()
 * scrolls the wheel back to it.
 */
package com.landelia.android.activity.setting.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.landelia.android.R

class SelectUserWeightDialog(var activity: Activity) {
    var layoutInflater = LayoutInflater.from(activity)
    var dialog: Dialog? = null
    var view: View? = null
    var main_wheel_left : WheelPicker ?= null

    var currentIndex = 0
    val list = ArrayList<String>()

    /**
     * The width is set to match the parent after setContentView; if the dialog has no window, the
     * bottom gravity and full width are never applied.
     */
    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_select_weight, null)
        dialog?.setContentView(view!!)
        initView()
        val window: Window? = dialog!!.window
        if (window == null) return
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    fun initView() {
        val cancel: TextView? = view?.findViewById(R.id.tv_cancel) as TextView?
        val confirm: TextView? = view?.findViewById(R.id.tv_confirm) as TextView?
        main_wheel_left = view?.findViewById(R.id.main_wheel_left)

        list.add("40kg以下")
        list.add("41-45kg")
        list.add("46-50kg")
        list.add("51-55kg")
        list.add("56-60kg")
        list.add("61-65kg")
        list.add("66-70kg")
        list.add("70kg以上")

        main_wheel_left?.setData(list)

        cancel?.setOnClickListener {
            dismiss()
        }

        confirm?.setOnClickListener {
            dismiss()
            // Falls back to 0 when the wheel was not found, so the callback then gets the first
            // range.
            currentIndex = main_wheel_left?.currentItemPosition ?: 0
            selectUserWeightDialogCallback?.onSelectData(list[currentIndex], currentIndex)
        }

    }

    fun show() {
        if (!activity.isFinishing) {
            // Moves the wheel to the last confirmed index before showing, which is 0 on the first
            // show.
            main_wheel_left?.setSelectedItemPosition(currentIndex,true)
            dialog?.show()
        }
    }
    /**
     * Skips dismissing once the activity is finishing.
     */
    private fun dismiss() {
        if (!(activity.isFinishing)) {
            dialog?.dismiss()
        }
    }

    var selectUserWeightDialogCallback: SelectUserWeightDialogCallback?=null

    interface SelectUserWeightDialogCallback{
        fun onSelectData(value: String, p: Int)
    }
}

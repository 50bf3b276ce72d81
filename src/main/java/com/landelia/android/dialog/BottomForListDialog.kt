/*
 * Shows a bottom sheet with a title, a close button and a RecyclerView that the caller fills by
 * passing an adapter. The sheet spans the screen width, and its height follows the content. init
 * creates the dialog, sets a vertical LinearLayoutManager and wires the close button. setData must
 * come after init, since it writes to views found there. show notifies the optional callback after
 * showing, and both show and dismiss do nothing while the activity is finishing.
 */
package com.landelia.android.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R

class BottomForListDialog(val activity: Activity) {
    var dialog: Dialog? = null
    private var adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    var view: View? = null
    private var recyclerView: RecyclerView? = null
    var layoutInflater = LayoutInflater.from(activity)
    @JvmField
    var callback: BottomForListDialogCallback? = null
    fun setCallback(callback: BottomForListDialogCallback?) { this.callback = callback }
    private var closeBt: ImageView? = null
    private var titleText: TextView? = null
    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_bottom_list_view, null)
        dialog?.setContentView(view!!)
        // Returning here when there is no window also skips initView, leaving recyclerView and the
        // other views null, so setData has no effect.
        val dialogWindow: Window = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // WRAP_CONTENT makes the sheet's height follow the list.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
        initView()
    }


    fun initView() {
        closeBt = view?.findViewById(R.id.close_bt)
        titleText = view?.findViewById(R.id.title)
        recyclerView = view?.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        initClick()
    }

    fun setData(title: String, adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
        titleText?.text = title
        this.adapter = adapter
        // Passing null detaches any previous adapter and leaves the list empty.
        recyclerView?.adapter = adapter
    }


    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }
    }

    fun show() {
        if (!activity.isFinishing) {
            dialog?.show()
            // Called right after dialog.show(), and only when the activity is not finishing.
            // Nothing notifies the callback on dismiss.
            callback?.onShowCallback()
        }
    }

    fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }

    }

    interface BottomForListDialogCallback {
        fun onShowCallback()
    }

}

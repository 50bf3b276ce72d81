/*
 * Pops up a dialog that lists times through a TopTimeAdapter and reports the one tapped. init
 * builds the dialog and wires its views; setData, show and dismiss do nothing before that because
 * their targets are still null. A tap on a list row dismisses the dialog first and then forwards
 * the model to timeDialogCallback. A tap on timeView only dismisses it.
 */
package com.landelia.android.activity.lookPlyModel.dialog

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.lookPlyModel.adapter.TopTimeAdapter
import com.landelia.android.activity.lookPlyModel.model.TopTimeModel

class TimeDialog(var activity: Activity) {
    var dialog: Dialog? = null
    var recyclerViewTime: RecyclerView?= null
    var content: TextView? = null
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)
    var topTimeAdapter: TopTimeAdapter? = null
    var timeView: RelativeLayout? = null
    var timeDialogCallback: TimeDialogCallback? = null
    val list = ArrayList<String>()

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle3)
        view = layoutInflater.inflate(R.layout.dialog_time, null)
        dialog?.setContentView(view!!)
        initView()
    }

    fun initView() {
        timeView = view?.findViewById(R.id.timeView)
        timeView?.setOnClickListener {
            dismiss()
        }
        recyclerViewTime = view?.findViewById(R.id.recyclerViewTime)
        recyclerViewTime?.layoutManager = LinearLayoutManager(activity)

        topTimeAdapter = TopTimeAdapter(activity)
        // The dialog is dismissed before timeDialogCallback runs, so the receiver gets the choice
        // with the dialog already closing. The adapter has already marked the model selected, so
        // the same objects show it highlighted if passed in again.
        topTimeAdapter?.doctorAdapterCallback = object : TopTimeAdapter.DoctorAdapterCallback {
            override fun onClickCallback(model: TopTimeModel) {
                dismiss()
                timeDialogCallback?.onClickCallback(model)
            }
        }
        recyclerViewTime?.adapter = topTimeAdapter
    }

    /**
     * Replaces the adapter's items with the given list and redraws; it must follow init, since the
     * adapter is created there.
     */
    fun setData(list: List<TopTimeModel>) {
        topTimeAdapter?.setData(list)
    }

    fun show() {
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    /**
     * Like show, this is guarded by the activity's state: it is skipped once the activity is
     * destroyed.
     */
    fun dismiss() {
        if (!activity.isDestroyed) {
            dialog?.dismiss()
        }
    }

    interface TimeDialogCallback {
        fun onClickCallback(model: TopTimeModel)
    }
}

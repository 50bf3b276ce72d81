/*
 * Builds a bottom-anchored dialog holding a three-column grid of doctors and starts a consultation
 * with the doctor last tapped. init has to run once before show: it creates the Dialog, sizes its
 * window to full width and half the screen height, then initView finds the views, attaches
 * ConsultDoctorItemAdapter and wires the clicks. selectModel is filled only by the adapter's item
 * callback and emptied on every show, so the consult button acts only after a card has been tapped
 * during the current showing.
 */
package com.landelia.android.activity.store.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseMainActivity
import com.landelia.android.activity.store.adapter.ConsultDoctorItemAdapter
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import wellalia.Project

/**
 * 面诊医生: the project's face-consultation doctors, three to a row. The selected card is the one
 * consulted when the bottom button is tapped.
 */
class ConsultDoctorDialog(val activity: Activity) {

    var layoutInflater: LayoutInflater = LayoutInflater.from(activity)

    var dialog: Dialog? = null

    var view: View? = null

    private var closeBt: ImageView? = null

    private var recyclerView: RecyclerView? = null

    private var consultBt: TextView? = null

    private var consultDoctorItemAdapter: ConsultDoctorItemAdapter? = null

    /**
     * The doctor handed over by the adapter's onItemClick; may be null.
     */
    private var selectModel: Project.project_doctor_info? = null

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_consult_doctor_layout, null)
        dialog?.setContentView(view!!)
        // Without a window the method returns here, before initView, so the views and adapter stay
        // null.
        val dialogWindow = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Half the screen height: on a 2400-pixel screen the dialog is 1200 pixels tall.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) / 2
        dialogWindow.attributes = lp
        initView()
    }

    fun initView() {
        closeBt = view?.findViewById(R.id.closeBt)
        recyclerView = view?.findViewById(R.id.recyclerView)
        consultBt = view?.findViewById(R.id.consultBt)
        recyclerView?.layoutManager = GridLayoutManager(activity, 3)
        consultDoctorItemAdapter = ConsultDoctorItemAdapter(activity)
        recyclerView?.adapter = consultDoctorItemAdapter
        initClick()
    }

    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }
        consultDoctorItemAdapter?.callback = object : ConsultDoctorItemAdapter.ConsultDoctorItemAdapterCallback {
            override fun onItemClick(model: Project.project_doctor_info?) {
                selectModel = model
            }
        }
        consultBt?.setOnClickListener {
            // With nothing selected the tap does nothing; otherwise the dialog closes before the
            // next screen starts.
            val model = selectModel ?: return@setOnClickListener
            dismiss()
            // The doctor's employeeId is passed on as a string.
            ConsultDiagnoseMainActivity.StartForDoctor(activity, model.employeeId.toString())
        }
    }

    /**
     * Opens with the first doctor selected.
     */
    fun show(list: List<Project.project_doctor_info>) {
        // Showing and dismissing are skipped once the activity is finishing, so the dialog's
        // window is not touched while its activity goes away.
        if (!activity.isFinishing) {
            selectModel = null
            consultDoctorItemAdapter?.selectIndex = 0
            consultDoctorItemAdapter?.setData(list)
            dialog?.show()
        }
    }

    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }
}

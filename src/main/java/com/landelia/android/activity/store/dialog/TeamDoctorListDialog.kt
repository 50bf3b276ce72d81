/*
 * Shows a bottom-anchored dialog, three quarters of the screen tall, that lists a team's doctors
 * in a vertical RecyclerView. Call init first: it builds the Dialog, inflates the layout and wires
 * the adapter and close button. Then show passes the team's master doctor id and doctor list to
 * the adapter. show and dismiss do nothing once the activity is finishing.
 */
package com.landelia.android.activity.store.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.store.adapter.TeamDoctorItemAdapter
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import wellalia.Project

class TeamDoctorListDialog(val activity: Activity) {

    var layoutInflater = LayoutInflater.from(activity)

    /**
     * 窗口对象
     */
    var dialog: Dialog? = null

    /**
     * 界面主体内容
     */
    var view: View? = null

    private var closeBt: ImageView? = null

    private var recyclerView: RecyclerView? = null

    private var teamDoctorItemAdapter: TeamDoctorItemAdapter? = null

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_team_doctor_list_layout, null)
        dialog?.setContentView(view!!)
        // If the window is null, init returns here, so the dialog is not sized and initView never
        // runs, leaving the close button and list unwired.
        val dialogWindow = dialog!!.window ?: return //得到dialog的窗体
        dialogWindow.setGravity(Gravity.BOTTOM) //底端显示
        val lp = dialogWindow.attributes //获取对话框当前的参数值
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        // The multiply happens before the integer divide, so a 1920 px screen gives 1920 * 3 / 4 =
        // 1440 px.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        dialogWindow.attributes = lp
        initView()
    }

    fun initView() {
        closeBt = view?.findViewById(R.id.dialog_team_doctor_list_close_iv)
        recyclerView = view?.findViewById(R.id.dialog_team_doctor_list_rlv)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        teamDoctorItemAdapter = TeamDoctorItemAdapter(activity)
        recyclerView?.adapter = teamDoctorItemAdapter
        initClick()
    }


    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }
    }

    fun show(model: Project.GetHospitalProjectSkuDoctorTeamDetails) {
        if (!activity.isFinishing) {
            dialog?.show()
            teamDoctorItemAdapter?.masterDoctorId = model.masterDoctorId
            teamDoctorItemAdapter?.setData(model.doctorListInfoList)
        }
    }

    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }
}

/*
 * Shows a bottom sheet that lists doctor team entries and reports the one the user confirms. The
 * sheet is built by init(), which sizes the window and then wires the views, the adapter and the
 * click handlers. setData() passes the list and index to the adapter and picks a default
 * selection. Each row tap in the adapter overwrites that selection, and confirm reports it. init()
 * must run before setData() or show(), because the views and adapter stay null until then and the
 * safe calls quietly do nothing.
 */
package com.landelia.android.activity.order.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.order.adapter.OrderConfirmSelectDoctorItemAdapter
import com.landelia.android.view.XCRecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import wellalia.Project.GetHospitalProjectSkuDoctorTeamDetails

class OrderConfirmSelectDoctorDialog(var activity: Activity) {

    var view: View? = null
    var dialog: Dialog? = null
    var layoutInflater = LayoutInflater.from(activity)
    var orderConfirmSelectDoctorDialogCallback: OrderConfirmSelectDoctorDialogCallback? = null



    private var recyclerView: XCRecyclerView? = null
    private var orderConfirmSelectDoctorItemAdapter: OrderConfirmSelectDoctorItemAdapter? = null

    private var closeBt: ImageView? = null
    private var confirmBt: TextView? = null

    /**
     * The item confirm will report; it is null until setData() gets a non-empty list or a row is
     * tapped.
     */
    private var selectModel: GetHospitalProjectSkuDoctorTeamDetails? = null

    fun init() {
        dialog = Dialog(activity,R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_order_confirm_select_doctor_layout,null)
        dialog?.setContentView(view!!)
        // With no window the method returns before initView(), so the views, adapter and click
        // handlers all stay null.
        val dialogWindow = dialog?.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // The sheet takes three quarters of the screen height, with the multiply done first: a
        // 2400 px screen gives 2400 * 3 / 4 = 1800 px.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        dialogWindow.attributes = lp
        initView()
    }

    fun initView() {
        closeBt = view?.findViewById(R.id.closeBt)
        confirmBt = view?.findViewById(R.id.confirmBt)
        recyclerView = view?.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        orderConfirmSelectDoctorItemAdapter = OrderConfirmSelectDoctorItemAdapter(activity)
        recyclerView?.adapter = orderConfirmSelectDoctorItemAdapter
        initClick()
        initTempData1()
    }

    /**
     * Until a row is tapped, confirm reports the item at selectIndex, or the first list item when
     * selectIndex is out of range. A null or empty list keeps whatever was selected before.
     */
    fun setData(selectIndex :Int,modelList: MutableList<GetHospitalProjectSkuDoctorTeamDetails>?) {
        // The index is handed to the adapter before the list, so it is already set when the new
        // items arrive.
        orderConfirmSelectDoctorItemAdapter?.selectIndex = selectIndex
        orderConfirmSelectDoctorItemAdapter?.setData(modelList?:ArrayList())
        if (!modelList.isNullOrEmpty()) {
            // Worked case: selectIndex 5 on a 3-item list makes getOrNull return null, so item 0
            // becomes the selection.
            selectModel = modelList.getOrNull(selectIndex) ?: modelList[0]
        }
    }

    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }

        orderConfirmSelectDoctorItemAdapter?.skuSelectDoctorItemAdapterCallback = object : OrderConfirmSelectDoctorItemAdapter.SkuSelectDoctorItemAdapterCallback {
            override fun onClickCallback(
                model: GetHospitalProjectSkuDoctorTeamDetails
            ) {
                // A tap only records the item; nothing is reported until confirm is pressed.
                selectModel = model
            }
        }


        confirmBt?.setOnClickListener {
            // The dialog closes first, then reports; with no selection it closes without calling
            // the callback.
            dismiss()
            if (selectModel != null) {
                orderConfirmSelectDoctorDialogCallback?.onClickCallback(selectModel!!)
            }
        }
    }


    fun show() {
        // show() and dismiss() do nothing while the activity is finishing, so no window operation
        // runs on a closing activity.
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }

    private fun initTempData1() {
    }



    /**
     * Gets the confirmed entry, never null, once per confirm press that has a selection.
     */
    interface OrderConfirmSelectDoctorDialogCallback{
        fun onClickCallback(model: GetHospitalProjectSkuDoctorTeamDetails)
    }

}

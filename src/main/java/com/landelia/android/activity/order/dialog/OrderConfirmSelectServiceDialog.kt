/*
 * Shows a bottom dialog, half the screen tall, where the user picks one service from a set of
 * labels and confirms it. Call init() first: it builds the dialog and looks up the views, and
 * setData() and show() both use them. setData() fills the labels, preselects one and stores its
 * model in selectModel. Tapping a label replaces that model. Confirm closes the dialog and passes
 * the current model to orderConfirmSelectServiceDialogCallback.
 */
package com.landelia.android.activity.order.dialog

import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import wellalia.Project.GetHospitalProjectSkuServeDetails

class OrderConfirmSelectServiceDialog(var activity: Activity) {

    var dialog: Dialog? = null

    private var closeBt: ImageView? = null

    private var confirmBt: TextView? = null

    private var labelsView2: LabelsView? = null

    var layoutInflater: LayoutInflater? = null

    var view: View? = null

    private var selectServiceIndex = 0

    var orderConfirmSelectServiceDialogCallback: OrderConfirmSelectServiceDialogCallback? = null

    private var selectModel: GetHospitalProjectSkuServeDetails? = null

    init {
        layoutInflater = LayoutInflater.from(activity)
    }

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater!!.inflate(R.layout.dialog_order_confirm_select_service_layout, null)
        view?.let { dialog?.setContentView(it) }

        val window = dialog?.window ?: return

        window.setGravity(Gravity.BOTTOM)

        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // The height is half the screen height in pixels, so a 2000 px screen gives a 1000 px
        // dialog.
        params.height = QMUIDisplayHelper.getScreenHeight(activity) / 2
        window.attributes = params

        initView()
    }

    fun setData(
        index: Int,
        list: MutableList<GetHospitalProjectSkuServeDetails>?,
    ) {
        // A null list leaves the labels and the stored selection as they were.
        list?.let {
            setLabelView2Data(index, labelsView2,
                it)
        }
    }

    // 设置数据
    private fun setLabelView2Data(
        position: Int,
        labelsView: LabelsView?,
        list: List<GetHospitalProjectSkuServeDetails>,
    ) {

        labelsView?.setLabels(list,
            LabelsView.LabelTextProvider { label: TextView?, position: Int, data: GetHospitalProjectSkuServeDetails? ->
                val builder = SpannableStringBuilder()

                builder.append("${data?.serveName} | ")
                // A price that CommonUtils.priceIsFree reports as free shows 免费 in place of the
                // formatted price.
                if (CommonUtils.priceIsFree(data?.servePrice)) {
                    builder.append("免费")
                } else {
                    builder.append(CommonUtils.getPriceStyle4(data?.servePrice.toString()))
                }

                // Each label stays on one line and ends in an ellipsis, so a long service name
                // never wraps.
                label?.setSingleLine()
                label?.maxLines = 1
                label?.ellipsize = TextUtils.TruncateAt.END

                builder
            })

        labelsView?.setSelects(position)

        // index must lie inside the list, because list[position] is read directly to seed the
        // selection.
        selectModel = list[position]
        // Here position is the tapped label's index, not the method parameter, and it replaces
        // both the index and the model.
        labelsView?.setOnLabelClickListener { _, data, position ->
            selectServiceIndex = position
            selectModel = data as GetHospitalProjectSkuServeDetails

        }
    }

    fun initView() {
        closeBt = view?.findViewById(R.id.closeBt)
        confirmBt = view?.findViewById(R.id.confirmBt)
        labelsView2 = view?.findViewById(R.id.labelsView2)

        initClick()
    }

    private fun initClick() {
        closeBt?.setOnClickListener { dismiss() }

        confirmBt?.setOnClickListener {
            dismiss()
            // The dialog closes first, and the callback only runs once setData has stored a model
            // from a non-null list.
            selectModel?.let { it1 -> orderConfirmSelectServiceDialogCallback?.onClickCallback(it1) }
        }
    }

    fun show() {
        // Showing or dismissing a dialog on a finishing activity can fail with a window token
        // error, so both calls are skipped then.
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }

    interface OrderConfirmSelectServiceDialogCallback {
        fun onClickCallback(model: GetHospitalProjectSkuServeDetails)
    }
}

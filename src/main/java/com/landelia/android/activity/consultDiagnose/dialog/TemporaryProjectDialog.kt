/*
 * Shows a bottom sheet, three quarters of the screen high, that describes one
 * Diagnose.ProgrameItemInfo. It fills in the title, a split price, and text lists of doctors,
 * materials, instruments, labor and services, all taken from the first SKU. The view and dialog
 * exist from construction, and init attaches the view and sizes the window. show(model) stores the
 * model, displays the dialog and then fills it through bindData, whose buy button opens
 * OrderConfirmActivity for that model.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.order.OrderConfirmActivity
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import wellalia.Diagnose
import wellalia.Project

class TemporaryProjectDialog(val activity: Activity) {

    var dialog: Dialog
    val view: View
    var layoutInflater = LayoutInflater.from(activity)

    var model: Diagnose.ProgrameItemInfo? = null

    init {
        view = layoutInflater.inflate(R.layout.dialog_temporary_project, null)
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
    }

    /**
     * 初始化
     */
    fun init() {
        dialog.setContentView(view)
        val window = dialog.window ?: return
        window.setGravity(Gravity.BOTTOM)
        val lp = window.attributes

        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        // The integer multiply happens before the divide, so a 1921-pixel screen gives 5763 / 4 =
        // 1440.
        lp?.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        window.attributes = lp
        initView()
    }

    /**
     * 初始化控件
     */
    fun initView() {
        view.findViewById<ImageView>(R.id.closeBt)
                .setOnClickListener {
                    dismiss()
                }
    }

    fun bindData(model: Diagnose.ProgrameItemInfo) {
        val title = "【${model.kindName}】${model.itemName}"

        //一级标题
        CommonUtils.showProductName(
                view.findViewById(R.id.nameText),
                title
        )

        // With no SKU a warning toast is shown and the dialog is closed. The title is already
        // updated, but the prices and lists keep their previous text.
        if (model.projectSkuList.size < 1) {
            ToastManager.imageToastWarn("临时项目出错了~")
            dismiss()
            return
        }

        val projectSku = model.projectSkuList[0]


        // The first payment is smokePercent percent of skuPrice and the remainder is paid later.
        // For skuPrice 10000 and smokePercent 20, jsf is 2000 and jsf2 is 8000, and each is
        // divided by 100, so 20.0 and 80.0 reach getPriceStr.
        val skuPrice = CommonUtils.getPriceInt(projectSku.skuPrice)
        val jsf = skuPrice * (model.smokePercent / 100f)
        val jsf2 = skuPrice - jsf
        val firstPay = CommonUtils.getPriceStr(jsf / 100f)
        val secondPay = CommonUtils.getPriceStr(jsf2 / 100f)
        //首付
        view.findViewById<TextView>(R.id.priceText1)
                .text = CommonUtils.getPriceStyle1(firstPay)
        view.findViewById<TextView>(R.id.priceText2)
                .text = "到院再付：¥ $secondPay"

        // The listener is replaced on each bind and captures the model passed to this call.
        view.findViewById<TextView>(R.id.buyBt1)
                .setOnClickListener {
                    OrderConfirmActivity.StartForTemporaryProject(
                            activity,
                            model
                    )
                }

        //操刀医生
        var str2 = ""
        // For isTeam 1 only the team's first doctor is listed, and for 2 every doctor is listed;
        // any other value adds nothing. Each name is followed by a comma.
        projectSku.doctorTeamListList.forEach { team ->
            when (team.isTeam) {
                1 -> {
                    if (team.doctorListInfoList.size > 0) {
                        val mainDoctor = team.doctorListInfoList[0]
                        str2 = str2 + mainDoctor.dName + ","
                    }

                }
                2 -> {
                    team.doctorListInfoList.forEach {
                        str2 = str2 + it.dName
                        str2 += ","
                    }
                }
            }
        }
        // Drops the trailing separator, or shows a fixed placeholder when nothing was collected.
        // The same pattern repeats for each list below.
        str2 = if (!TextUtils.isEmpty(str2)) {
            //去掉最后一个字
            str2.substring(0, str2.length - 1)
        } else {
            "暂无"
        }
        view.findViewById<TextView>(R.id.text1)
                .text = str2

        //耗材
        var str1 = ""
        projectSku.materialsListList.forEach {
            str1 = str1 + it.materialsName + "¥" + it.materialsPrice + "/" + it.materialsUnit + "、"
        }
        str1 = if (!TextUtils.isEmpty(str1)) {
            str1.substring(0, str1.length - 1)
        } else {
            "暂无"
        }
        view.findViewById<TextView>(R.id.text2)
                .text = str1

        //器械
        str2 = ""
        projectSku.instrumentListList.forEach {
            str2 = str2 + it.instrumentName + "¥" + it.instrumentPrice + "、"
        }
        str2 = if (!TextUtils.isEmpty(str2)) {
            str2.substring(0, str2.length - 1)
        } else {
            "暂无"
        }
        view.findViewById<TextView>(R.id.text3)
                .text = str2

        //人工
        str1 = ""
        projectSku.operationListList.forEach {
            str1 = str1 + it.operationName + "¥" + it.operationPrice + "、"
        }
        str1 = if (!TextUtils.isEmpty(str1)) {
            str1.substring(0, str1.length - 1)
        } else {
            "暂无"
        }
        view.findViewById<TextView>(R.id.text4)
                .text = str1

        //服务
        var str3 = ""
        projectSku.serveListList.forEach {
            // Services are separated by newlines instead of commas, one per line, and the final
            // newline is removed below.
            str3 = str3 + it.serveName + "(¥" + it.servePrice + ")：" + it.serveList + "\n"
        }
        str3 = if (!TextUtils.isEmpty(str3)) {
            //去掉最后一个字
            str3.substring(0, str3.length - 1)
        } else {
            "暂无"
        }
        view.findViewById<TextView>(R.id.text5)
                .text = str3
    }



    /**
     * 显示底部对话框
     */
    fun show(model: Diagnose.ProgrameItemInfo) {
        if (activity.isFinishing) return

        this.model = model
        dialog.show()

        // The dialog is shown before binding, so when the SKU list is empty the sheet opens and
        // bindData closes it again at once.
        bindData(model)
    }

    /**
     * 隐藏对话框
     */
    fun dismiss() {
        // Like show, this is skipped once the activity is finishing.
        if (activity.isFinishing) return
        dialog.dismiss()
    }

}

/*
 * Builds a bottom sheet where the user picks a scheme, a doctor team, a value-added service and a
 * quantity for one project, and sees the total and the coupon-reduced price. The caller must call
 * init() before setData() and show(), because init inflates the layout, sizes the window and binds
 * every view and listener. setData fills each section from an AppProjectDetails and resets the
 * doctor and service choices to index 0. Three price parts held in fields are summed by
 * setTotalPrice whenever a choice changes. Picking another scheme only reports its itemId through
 * onRefreshData, and confirming hands the model, quantity and indexes to the order screen.
 */
package com.landelia.android.activity.store.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.order.OrderConfirmActivity
import com.landelia.android.activity.store.AppreciationServiceExplainActivity
import com.landelia.android.activity.store.DoctorServiceExplainActivity
import com.landelia.android.activity.store.SchemeExplainActivity
import com.landelia.android.activity.store.manager.StoreDetailsViewManager
import com.landelia.android.activity.store.view.storeDetailsView.SkuSelectDoctorItemAdapter
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Project

/**
 * Wraps one Dialog per instance; every view field below stays null until init() has run, so the
 * safe calls turn into no-ops before that.
 */
class StoreSkuDialog(val activity: Activity) {
    var dialog: Dialog? = null
    var view: View? = null
    var layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Set only by setData; until then the click handlers fall back to 0 or pass null.
     */
    private var model: Project.AppProjectDetails? = null
    private var closeBt: ImageView? = null
    private var projectImg: QMUIRadiusImageView? = null
    private var nameText: TextView? = null
    private var priceText1: TextView? = null
    private var productPrice4View: LinearLayout? = null
    private var productPrice4: TextView? = null
    private var hintBt1: TextView? = null
    private var hintBt2: TextView? = null
    private var hintBt3: TextView? = null
    private var hintBt4: TextView? = null
    /**
     * The owner sets this to receive scheme switches through onRefreshData.
     */
    var storeSkuDialogCallback: StoreSkuDialogCallback? = null
    interface StoreSkuDialogCallback {
        fun onClickCallback()
        fun onRefreshData(projectId: Int)
    }

    //第1组
    private var selectSchemeText: TextView? = null
    private var labelsView1: LabelsView? = null
    /**
     * Scheme part of the total, as an integer from CommonUtils.getPriceInt, which changeF2Y later
     * formats for display.
     */
    private var priceInt1 = 0

    //第2组
    private var doctorView: RelativeLayout? = null
    private var doctorRecyclerView: RecyclerView? = null
    private var skuSelectDoctorItemAdapter: SkuSelectDoctorItemAdapter? = null
    /**
     * Index into sku.doctorTeamListList: setData resets it to 0, the adapter callback updates it,
     * and the confirm button forwards it.
     */
    private var selectDoctorIndex = 0
    private var priceInt2 = 0

    //数量
    private var leftBt: ImageView? = null
    private var countText: TextView? = null
    private var rightBt: ImageView? = null
    /**
     * Kept between 1 and 99 by the minus and plus handlers; setData does not reset it.
     */
    private var currentCount = 1

    //第3组
    private var hintTitleView: RelativeLayout? = null
    private var labelsView2: LabelsView? = null
    /**
     * Index into sku.serveListList, matching the label selected in labelsView2.
     */
    private var selectServiceIndex = 0
    private var priceInt3 = 0

    //第4组
    private var labelsView3: LabelsView? = null

    //立即下单
    private var confirmBt: TextView? = null

    //总价
    private var totalPrice = 0

    /**
     * If the dialog has no window, this returns before initView, so no views or listeners get
     * bound.
     */
    fun init() {
        //获取dialog实例
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        //获取布局的View
        view = layoutInflater.inflate(R.layout.dialog_store_select_sku_layout, null)
        //将布局设置给Dialog
        dialog?.setContentView(view!!)

        //获取Dialog所在的窗体
        val dialogWindow: Window = dialog?.window ?: return

        //设置dialog从布局底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM)
        //获得窗体的属性
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        //设置dialog宽度铺满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        //设置dialog高度为屏幕的3/4
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        //将属性设置给窗体
        dialogWindow.attributes = lp

        initView()
    }

    fun initView() {
        closeBt = view?.findViewById(R.id.closeBt)
        projectImg = view?.findViewById(R.id.projectImg)
        nameText = view?.findViewById(R.id.nameText)
        selectSchemeText = view?.findViewById(R.id.selectSchemeText)
        priceText1 = view?.findViewById(R.id.priceText1)
        productPrice4View = view?.findViewById(R.id.productPrice4View)
        productPrice4 = view?.findViewById(R.id.productPrice4)
        hintBt1 = view?.findViewById(R.id.hintBt1)
        hintBt2 = view?.findViewById(R.id.hintBt2)
        hintBt3 = view?.findViewById(R.id.hintBt3)
        hintBt4 = view?.findViewById(R.id.hintBt4)
        labelsView1 = view?.findViewById(R.id.labelsView1)
        doctorView = view?.findViewById(R.id.doctorView)
        doctorRecyclerView = view?.findViewById(R.id.doctorRecyclerView)
        leftBt = view?.findViewById(R.id.leftBt)
        countText = view?.findViewById(R.id.countText)
        rightBt = view?.findViewById(R.id.rightBt)
        hintTitleView = view?.findViewById(R.id.hintTitleView)
        labelsView2 = view?.findViewById(R.id.labelsView2)
        labelsView3 = view?.findViewById(R.id.labelsView3)
        confirmBt = view?.findViewById(R.id.confirmBt)
        // Doctor teams scroll sideways in one row.
        doctorRecyclerView?.layoutManager = LinearLayoutManager(activity).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        skuSelectDoctorItemAdapter = SkuSelectDoctorItemAdapter(activity)
        doctorRecyclerView?.adapter = skuSelectDoctorItemAdapter
        initClick()
    }

    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }
        hintBt1?.setOnClickListener {
            // Falls back to item id 0 when setData has not run yet.
            SchemeExplainActivity.Start(activity, model?.itemId ?: 0)
        }
        hintBt2?.setOnClickListener {
            DoctorServiceExplainActivity.Start(activity, model)
        }
        hintBt3?.setOnClickListener {
            AppreciationServiceExplainActivity.Start(activity, model)
        }
        confirmBt?.setOnClickListener {
            // Sends indexes rather than the chosen objects, so the order screen has to read them
            // against the same model.
            OrderConfirmActivity.StartForStandard(
                activity,
                model,
                currentCount,
                selectDoctorIndex,
                selectServiceIndex
            )
        }
        //数量加减
        leftBt?.setOnClickListener {
            // The count never drops below 1; the text is rewritten even when the value is
            // unchanged.
            if (currentCount > 1) {
                currentCount--
            }
            countText?.text = currentCount.toString()
        }
        rightBt?.setOnClickListener {
            // The count is capped at 99.
            if (currentCount < 99) {
                currentCount++
            }
            countText?.text = currentCount.toString()
        }

        skuSelectDoctorItemAdapter?.skuSelectDoctorItemAdapterCallback = (object :
            SkuSelectDoctorItemAdapter.SkuSelectDoctorItemAdapterCallback {
            override fun onClickCallback(
                index: Int,
                model: Project.GetHospitalProjectSkuDoctorTeamDetails
            ) {
                selectDoctorIndex = index
                // Takes the clicked team's groupPrice, so the total follows the new selection.
                priceInt2 = CommonUtils.getPriceInt(model.groupPrice)
                setTotalPrice()
            }
        })
    }

    /**
     * The model is stored first because setLabelView1Data compares its itemId, and all three price
     * fields are set before the final setTotalPrice.
     */
    fun setData(model: Project.AppProjectDetails) {
        this.model = model
        val title = "【${model.kindName}】${model.itemName}"
        CommonUtils.showProductName(nameText, title)

        if (!TextUtils.isEmpty(model.itemPicturePath)) {
            //多图时取第一张图片
            val path0 = model.itemPicturePath.split(",")[0]
            //先取出文件域名
            var fileUrl = HttpMethodManger.getFileUrl()
            // The file host and the relative path are joined with a slash.
            fileUrl = "$fileUrl/$path0"
            GlideLoadUtils.loadImage(fileUrl, projectImg)
        }

        //第1组方案
        priceInt1 = CommonUtils.getPriceInt(model.sku.skuPrice)
        //先添加方案列表
        val list1 = model.sku.projectSchemeList
        setLabelView1Data(labelsView1, list1)

        //第2组医生团队
        val list2 = model.sku.doctorTeamListList
        // With teams present, the first team's price is used, matching selectDoctorIndex 0; with
        // none, the section hides and contributes 0.
        if (list2.isNotEmpty()) {
            doctorView?.visibility = View.VISIBLE
            priceInt2 = CommonUtils.getPriceInt(model.sku.doctorTeamListList[0].groupPrice)
        } else {
            doctorView?.visibility = View.GONE
            priceInt2 = 0
        }
        selectDoctorIndex = 0
        skuSelectDoctorItemAdapter?.setData(model.sku.doctorTeamListList)

        //第3组 增值服务
        val list3 = model.sku.serveListList
        if (list3.isNotEmpty()) {
            hintTitleView?.visibility = View.VISIBLE
            // The first service's price is the default, matching setSelects(0) in
            // setLabelView2Data.
            priceInt3 = CommonUtils.getPriceInt(model.sku.serveListList[0].servePrice)
        } else {
            hintTitleView?.visibility = View.GONE
            priceInt3 = 0
        }
        selectServiceIndex = 0
        setLabelView2Data(labelsView2, model.sku.serveListList)

        setTotalPrice() //初始化总价
    }

    @SuppressLint("SetTextI18n")
    private fun setTotalPrice() {
        // Sums the current parts, e.g. 10000 + 2000 + 0 = 12000; currentCount takes no part in
        // this figure.
        totalPrice = priceInt1 + priceInt2 + priceInt3
        val price1Str = CommonUtils.changeF2Y(totalPrice)
        priceText1?.text = CommonUtils.getPriceStyle1(price1Str)

        val couponInfoList = model?.sku?.couponInfoList
        //计算优惠券可抵扣的金额
        val discountCouponPrice =
            StoreDetailsViewManager.getDiscountCouponPrice(
                totalPrice,
                couponInfoList ?: ArrayList()
            )
        //优惠价控制
        if (discountCouponPrice > 0) {
            productPrice4View?.visibility = View.VISIBLE
            val productPrice = totalPrice - discountCouponPrice
            // Clamped at zero, so a total of 5000 with a 8000 discount shows 0 instead of -3000.
            val finalPrice = if (productPrice >= 0) productPrice else 0
            productPrice4?.text = "¥ ${CommonUtils.changeF2Y(finalPrice)}"
        } else {
            productPrice4View?.visibility = View.GONE
        }
    }

    /**
     * Fills the scheme labels and marks the one whose itemId equals the current project's.
     */
    private fun setLabelView1Data(
        labelsView: LabelsView?,
        list: List<Project.HospitalProjectScheme>
    ) {
        labelsView?.setLabels(
            list
        ) { label, position, data ->
            val builder1 = SpannableStringBuilder()
            // position is zero-based, so the first label reads "方案1".
            builder1.append("方案${position + 1} | ")
            builder1.append(data?.itemName)
            label?.setSingleLine()
            label?.maxLines = 1
            label?.ellipsize = TextUtils.TruncateAt.END
            builder1
        }

        //查看选中的方案索引
        var selectSchemeIndex = 0
        // Scans every scheme, and the last match wins; with no match the index stays 0.
        list.indices.forEachIndexed { index, _ ->
            if (model?.itemId == list[index].itemId) {
                selectSchemeIndex = index
            }
        }

        selectSchemeText?.text = "方案${selectSchemeIndex + 1}"

        labelsView?.setSelects(selectSchemeIndex)

        // Selection and prices are not touched here; they change only when setData runs again with
        // new data.
        labelsView?.setOnLabelClickListener { _, data, _ ->
            storeSkuDialogCallback?.onRefreshData((data as Project.HospitalProjectScheme).itemId)
        }
    }

    /**
     * Fills the service labels with name and price, or "免费" when CommonUtils.priceIsFree reports
     * the price as free.
     */
    private fun setLabelView2Data(
        labelsView: LabelsView?,
        list: List<Project.GetHospitalProjectSkuServeDetails>
    ) {
        labelsView?.setLabels(
            list
        ) { label, _, data ->
            val builder1 = SpannableStringBuilder()
            builder1.append("${data?.serveName} | ")
            if (CommonUtils.priceIsFree(data?.servePrice)) {
                builder1.append("免费")
            } else {
                builder1.append(CommonUtils.getPriceStyle4("${data?.servePrice}"))
            }
            label?.setSingleLine()
            label?.maxLines = 1
            label?.ellipsize = TextUtils.TruncateAt.END
            builder1
        }
        // Preselects the first service, in line with priceInt3 and selectServiceIndex set in
        // setData.
        labelsView?.setSelects(0)

        // Stores the clicked index and its price, then recomputes the total so both price views
        // update.
        labelsView?.setOnLabelClickListener { _, data, position ->
            selectServiceIndex = position
            priceInt3 = CommonUtils.getPriceInt((data as Project.GetHospitalProjectSkuServeDetails).servePrice)
            setTotalPrice()
        }
    }


    fun show() {
        // Skips showing while the activity is finishing, so no dialog window is attached to an
        // activity that is going away.
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    /**
     * Uses the same guard; only the close button calls it.
     */
    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }
}

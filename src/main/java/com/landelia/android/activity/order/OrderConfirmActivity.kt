/*
 * Shows an order-confirmation screen for three purchase kinds (a standard SKU, a set meal or a
 * temporary project), lets the user change quantity, doctor team, service and coupon, and submits
 * the order. A companion starter puts a type code and a serialized model in the Intent, and
 * initData hands that model to one bind method. Prices flow through shared fields: makeTotalPrice
 * sets the totals, selectOptimalRed or the coupon dialog sets selectRed, and setPriceShow writes
 * advancePriceInt2, which addOrders sends. Each quantity, doctor or service change reruns pricing
 * and then the best-coupon pick, in that order.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.order.adapter.OrderFreebieItemAdapter
import com.landelia.android.activity.order.dialog.OrderConfirmSelectDoctorDialog
import com.landelia.android.activity.order.dialog.OrderConfirmSelectRedPacketDialog
import com.landelia.android.activity.order.dialog.OrderConfirmSelectServiceDialog
import com.landelia.android.activity.setting.RealNameActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.reported.AppDataReportedManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Coupon.GetCanUseCouponForKindIdUserIdReq
import wellalia.Coupon.GetCanUseCouponForKindIdUserIdResp
import wellalia.Coupon.UserCoupon
import wellalia.Diagnose.ProgrameItemInfo
import wellalia.Order.AddOrderReq
import wellalia.Order.AddOrderResp
import wellalia.Order.BuyItemInfo
import wellalia.Project.AppCombinationBaseDetails
import wellalia.Project.AppProjectDetails
import wellalia.Project.GetHospitalProjectSkuDoctorTeamDetails
import wellalia.Project.GetHospitalProjectSkuServeDetails

/**
 * The fields below are filled by one bind method and then changed by clicks, dialog callbacks and
 * the coupon response; the price methods read and write them in place rather than returning
 * values.
 */
class OrderConfirmActivity : BaseActivity() {
    private var orderConfirmSelectRedPacketDialog: OrderConfirmSelectRedPacketDialog? = null
    private var orderConfirmSelectDoctorDialog: OrderConfirmSelectDoctorDialog? = null
    private var orderConfirmSelectServiceDialog: OrderConfirmSelectServiceDialog? = null
    private var orderFreebieItemAdapter: OrderFreebieItemAdapter? = null
    /**
     * Purchase kind from the Intent: 1 is a standard SKU (model1), 2 is a set meal (model2) and 3
     * is a temporary project (model3). Any other value binds nothing and makes every type branch
     * below a no-op.
     */
    private var type = 0
    private var model1: AppProjectDetails? = null
    private var model2: AppCombinationBaseDetails? = null
    private var model3: ProgrameItemInfo? = null
    /**
     * A value of 1 means an advance paid now plus a remainder paid at the hospital. Any other
     * value means full payment now. showPayType and every makePrice overload branch on it.
     */
    private var payType = 0
    /**
     * Quantity. The minus and plus buttons keep it within 1..99, and only the standard starter
     * passes an initial value.
     */
    private var currentCount = 1
    /**
     * Pre-coupon total as an integer from CommonUtils.getPriceInt: unit price plus doctor and
     * service surcharges, times quantity. It is also the reference for coupon thresholds and is
     * sent as the order price.
     */
    private var totalPriceInt = 0
    /**
     * Portion charged now. In full-payment mode it equals the whole total and remainPriceInt is 0.
     */
    private var advancePriceInt = 0f
    private var remainPriceInt = 0f
    /**
     * Advance after the selected coupon is subtracted. Only setPriceShow writes it. It goes
     * negative when the coupon exceeds the advance, and addOrders sends it, floored at 0, as the
     * pay price.
     */
    private var advancePriceInt2 = 0f
    /**
     * Indexes chosen on the previous screen. In the bind methods an out-of-range value falls back
     * to the first entry.
     */
    private var selectDoctorIndex = 0
    private var selectServiceIndex = 0
    private var selectDoctorModel: GetHospitalProjectSkuDoctorTeamDetails? = null
    private var selectServiceModel: GetHospitalProjectSkuServeDetails? = null
    private var selectRed: UserCoupon? = null
    /**
     * Kind ids sent in the coupon query and passed to the coupon dialog. Each bind method rebuilds
     * the list.
     */
    val listKinds = arrayListOf<Int>()
    /**
     * Coupons from the last successful query, before any threshold filtering.
     */
    private val redList = arrayListOf<UserCoupon>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // init is called after the status bar is styled, so the inflated layout sits under a
        // translucent bar with light-mode icons.
        init(this, R.layout.activity_order_confirm)
    }

    /**
     * The freebie adapter is attached here, before initData runs, because every bind method calls
     * setSize and setData on it.
     */
    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "确认订单"
        findViewById<RecyclerView>(R.id.freebieRecyclerView).layoutManager = LinearLayoutManager(activity)
        orderFreebieItemAdapter = OrderFreebieItemAdapter(context)
        findViewById<RecyclerView>(R.id.freebieRecyclerView).adapter = orderFreebieItemAdapter
    }

    /**
     * Type 1 also reads the quantity and the preselected doctor and service indexes; types 2 and 3
     * keep currentCount at 1. Each cast needs the data extra to be present and of the class that
     * matches the type code. The statistic is reported even when the type is unknown.
     */
    override fun initData() {
        type = intent.getIntExtra("type", 0)
        when (type) {
            1 -> {
                val serializable = intent.getSerializableExtra("data") as AppProjectDetails
                // Defaults to 0 when the extra is missing.
                currentCount = intent.getIntExtra("currentCount", 0)
                selectDoctorIndex = intent.getIntExtra("selectDoctorIndex", 0)
                selectServiceIndex = intent.getIntExtra("selectServiceIndex", 0)
                model1 = serializable
                bindDataForStandard(serializable)
            }
            2 -> {
                val serializable = intent.getSerializableExtra("data") as AppCombinationBaseDetails
                model2 = serializable
                bindDataForSetMeal(serializable)
            }
            3 -> {
                val serializable = intent.getSerializableExtra("data") as ProgrameItemInfo
                model3 = serializable
                bindDataForTemp(serializable)
            }
        }
        // 确认订单统计
        AppDataReportedManager.statisticsAffirmOrder()
    }

    /**
     * Binds a combination package. It has no doctor or service choice, collects kind ids from
     * every project inside it, and builds an order item of type 2 whose skuId is the combination
     * id. Nothing here calls setPriceShow, so the price lines are first filled when the coupon
     * request succeeds or fails.
     */
    private fun bindDataForSetMeal(model: AppCombinationBaseDetails) {
        val name = model.combinationName.toString()
        findViewById<TextView>(R.id.productTips).visibility = View.VISIBLE
        findViewById<TextView>(R.id.nameText).text = CommonUtils.getSpannableString(name, QMUIDisplayHelper.dpToPx(44))
        if (!TextUtils.isEmpty(model.combinationPicturePath)) {
            // Only the first comma-separated path is shown. For example, "a.jpg,b.jpg" loads
            // fileUrl + "/a.jpg".
            val imgList = model.combinationPicturePath.split(",")
            val img = imgList[0]
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + img,
                findViewById(R.id.projectImg)
            )
        }
        // The freebie heading is shown only when the package includes giveaways.
        if (model.giveawayListList.size == 0) {
            findViewById<TextView>(R.id.freebieTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.freebieTitle).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.countText).text = currentCount.toString()
        // The adapter receives the quantity together with the giveaway list. The quantity buttons
        // update that size again after each change.
        orderFreebieItemAdapter?.setSize(currentCount)
        orderFreebieItemAdapter?.setData(model.giveawayListList)
        findViewById<TextView>(R.id.countText).text = currentCount.toString()
        findViewById<RelativeLayout>(R.id.selectDoctorBt).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.serviceBt).visibility = View.GONE
        // payType must be set before showPayType and makeTotalPrice, because both branch on it.
        payType = model.payType
        showPayType()
        makeTotalPrice()
        listKinds.clear()
        for (details in model.projectListList) {
            listKinds.add(details.kindId)
        }
        // Starts the coupon query. Its response runs selectOptimalRed, which is what first draws
        // the prices for this type.
        GetCanUseCouponForKindIdUserIdReq(listKinds)
        findViewById<TextView>(R.id.buyBt1).setOnClickListener {
            val item = BuyItemInfo.newBuilder()
                .setBuyCount(currentCount)
                .setSkuId(model.id)
                .setType(2)
                .build()
            // Passes the package's own payType, which equals the field after binding.
            addOrders(model.payType, item)
        }
    }

    /**
     * Binds a temporary project. It uses only the first SKU in projectSkuList, which must exist,
     * plus a fixed local image, no freebies and no merchant line. The pay type is fixed at 1, and
     * the order item is type 3, keyed by the item id.
     */
    private fun bindDataForTemp(model: ProgrameItemInfo) {
        val projectNameStr = "【" + model.kindName + "】" + model.itemName
        CommonUtils.showProductName(findViewById(R.id.nameText), projectNameStr)
        val data = model.projectSkuList[0]
        findViewById<QMUIRadiusImageView>(R.id.projectImg).setImageResource(R.mipmap.lins_tem_img_1)
        findViewById<TextView>(R.id.countText).text = currentCount.toString()
        orderFreebieItemAdapter?.setSize(currentCount)
        findViewById<TextView>(R.id.freebieTitle).visibility = View.GONE
        orderFreebieItemAdapter?.setData(arrayListOf())
        findViewById<TextView>(R.id.hospitalMsg).visibility = View.GONE
        // setSelectDoctorData prices the order while payType still holds its earlier value. The
        // totals are therefore recomputed below, once payType is fixed.
        if (data.doctorTeamListList.size > 0) {
            findViewById<RelativeLayout>(R.id.selectDoctorBt).visibility = View.VISIBLE
            var selectItem: GetHospitalProjectSkuDoctorTeamDetails = data.doctorTeamListList[0]
            val size = data.doctorTeamListList.size
            // The loop picks selectDoctorIndex only when that index is in range. For example, with
            // 3 teams and index 5 nothing matches, so the first team stays selected.
            if (size > 0) {
                for (i in 0 until size) {
                    if (i == selectDoctorIndex) {
                        selectItem = data.doctorTeamListList[i]
                        break
                    }
                }
            }
            setSelectDoctorData(selectItem)
        } else {
            findViewById<RelativeLayout>(R.id.selectDoctorBt).visibility = View.GONE
        }
        if (data.serveListList.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.serviceBt).visibility = View.VISIBLE
            var selectItem: GetHospitalProjectSkuServeDetails = data.serveListList[0]
            val size = data.serveListList.size
            if (size > 0) {
                for (i in 0 until size) {
                    if (i == selectServiceIndex) {
                        selectItem = data.serveListList[i]
                        break
                    }
                }
            }
            // Like the doctor choice above, this reprices and re-picks the coupon at once, before
            // payType is set below.
            setSelectServiceData(selectItem)
        } else {
            findViewById<RelativeLayout>(R.id.serviceBt).visibility = View.GONE
        }
        // Temporary projects always use advance-plus-remainder payment, whatever the SKU carries.
        payType = 1
        showPayType()
        makeTotalPrice()

        listKinds.clear()
        // kindId is converted with toInt() so it fits the Int list used for the coupon query.
        listKinds.add(model.kindId.toInt())
        GetCanUseCouponForKindIdUserIdReq(listKinds)

        // The builder stays open so optional ids can be added before build. The doctor-team id and
        // the service id are each set only when one is currently chosen.
        findViewById<TextView>(R.id.buyBt1).setOnClickListener {
            val item = BuyItemInfo.newBuilder()
                .setBuyCount(currentCount)
                .setSkuId(model.id)
                .setType(3)
            if(selectDoctorModel !== null) {
                item.setProjectSkuDoctorTeamId(selectDoctorModel!!.id)
            }
            if(selectServiceModel !== null) {
                item.setProjectSkuServeId(selectServiceModel!!.id)
            }
            addOrders(1, item.build())
        }
    }

    /**
     * Binds a standard SKU: the name with its kind prefix, the first image, freebies, merchant
     * name, and the default doctor team and service from the passed indexes. It then applies the
     * SKU's payType and looks up coupons for its kind. The order item is type 1, keyed by
     * sku.skuId.
     */
    private fun bindDataForStandard(model: AppProjectDetails) {
        val projectNameStr = "【" + model.kindName + "】" + model.itemName
        CommonUtils.showProductName(findViewById(R.id.nameText), projectNameStr)
        if (!TextUtils.isEmpty(model.itemPicturePath)) {
            val imgList = model.itemPicturePath.split(",")
            val img = imgList[0]
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + img,
                findViewById(R.id.projectImg)
            )
        }
        if (model.sku.giveawayListList.size == 0) {
            findViewById<TextView>(R.id.freebieTitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.freebieTitle).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.countText).text = currentCount.toString()
        orderFreebieItemAdapter?.setSize(currentCount)
        orderFreebieItemAdapter?.setData(model.sku.giveawayListList)
        // Shows an "applicable merchant" label followed by the hospital's name.
        findViewById<TextView>(R.id.hospitalMsg).text = "[适用商家]" + model.sku.hospitalInfo.hName
        // Uses the same index fallback as bindDataForTemp: an in-range index picks that team, and
        // anything else leaves the first team.
        if (model.sku.doctorTeamListList.size > 0) {
            findViewById<RelativeLayout>(R.id.selectDoctorBt).visibility = View.VISIBLE
            var selectItem: GetHospitalProjectSkuDoctorTeamDetails = model.sku.doctorTeamListList[0]
            val size = model.sku.doctorTeamListList.size
            if (size > 0) {
                for (i in 0 until size) {
                    if (i == selectDoctorIndex) {
                        selectItem = model.sku.doctorTeamListList[i]
                        break
                    }
                }
            }
            setSelectDoctorData(selectItem)
        } else {
            findViewById<RelativeLayout>(R.id.selectDoctorBt).visibility = View.GONE
        }
        // Selecting the service reprices immediately; the later makeTotalPrice then accounts for
        // the SKU's payType.
        if (model.sku.serveListList.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.serviceBt).visibility = View.VISIBLE
            var selectItem: GetHospitalProjectSkuServeDetails = model.sku.serveListList[0]
            val size = model.sku.serveListList.size
            if (size > 0) {
                for (i in 0 until size) {
                    if (i == selectServiceIndex) {
                        selectItem = model.sku.serveListList[i]
                        break
                    }
                }
            }
            setSelectServiceData(selectItem)
        } else {
            findViewById<RelativeLayout>(R.id.serviceBt).visibility = View.GONE
        }
        payType = model.sku.payType
        showPayType()
        makeTotalPrice()

        listKinds.clear()
        listKinds.add(model.kindId)
        GetCanUseCouponForKindIdUserIdReq(listKinds)
        // The doctor and service models are read when the button is clicked, so choices made later
        // in the dialogs are included in the order.
        findViewById<TextView>(R.id.buyBt1).setOnClickListener {
            val item=BuyItemInfo.newBuilder()
                .setBuyCount(currentCount)
                .setSkuId(model.sku.skuId)
                .setType(1)
            if(selectDoctorModel !== null) {
                item.setProjectSkuDoctorTeamId(selectDoctorModel!!.id)
            }
            if(selectServiceModel !== null) {
                item.setProjectSkuServeId(selectServiceModel!!.id)
            }
            addOrders(model.sku.payType, item.build())
        }
    }

    /**
     * Recomputed on every read against the current totalPriceInt, so changing quantity or options
     * changes which coupons qualify. A coupon qualifies when the total reaches its threshold, and
     * a threshold that priceIsFree reports as free counts as 0. For example, a threshold of 1000
     * excludes the coupon at a total of 800 and admits it at 1000.
     */
    private val usableRedList: ArrayList<UserCoupon>
        private get() {
            val usableList = arrayListOf<UserCoupon>()
            for (item in redList) {
                var threshold = 0
                if (!CommonUtils.priceIsFree(item.threshold)) {
                    threshold = CommonUtils.getPriceInt(item.threshold)
                }
                if (totalPriceInt >= threshold) {
                    usableList.add(item)
                }
            }
            return usableList
        }

    /**
     * Picks the usable coupon with the largest getPriceInt(amount), keeping the earliest one on
     * ties, and always ends with setPriceShow. It replaces any coupon chosen in the dialog,
     * because it runs after every quantity, doctor or service change and after each coupon fetch.
     */
    private fun selectOptimalRed() {
        val usableRedList = usableRedList
        // With no qualifying coupon it shows a grey "no coupon available" label and clears
        // selectRed, so setPriceShow draws the prices without a discount.
        if(usableRedList.size == 0) {
            findViewById<TextView>(R.id.selectRedText).text = "无优惠券可用"
            findViewById<TextView>(R.id.selectRedText).setTextColor(ContextCompat.getColor(
                context,
                R.color.gray2
            ))
            selectRed = null
        }else{
            var optimalRed = usableRedList[0]
            for (usableRed in usableRedList) {
                if(CommonUtils.getPriceInt(usableRed.amount) > CommonUtils.getPriceInt(optimalRed.amount)) {
                    optimalRed = usableRed
                }
            }
            findViewById<TextView>(R.id.selectRedText).text = "-¥" + optimalRed.amount
            findViewById<TextView>(R.id.selectRedText).setTextColor(ContextCompat.getColor(
                context,
                R.color.red1
            ))
            selectRed = optimalRed
        }
        setPriceShow()
    }

    /**
     * Total = (SKU price + chosen team's groupPrice + chosen service's servePrice) × quantity,
     * each converted by getPriceInt. For example, 1000 + 200 + 0 at quantity 2 gives 2400. In
     * full-payment mode the advance is 2400 and the remainder 0. With payType 1, the advance is
     * advanceDivide(total × the hospital's smokePercent) and the remainder is the rest. A null
     * model leaves every price field unchanged.
     */
    private fun makePrice(model: AppProjectDetails?) {
        if (model == null) {
            return
        }
        val skuPriceInt = CommonUtils.getPriceInt(model.sku.skuPrice)
        val smokePercent = model.sku.hospitalInfo.smokePercent
        var doctorPriceInt = 0
        if (selectDoctorModel != null) {
            doctorPriceInt = CommonUtils.getPriceInt(selectDoctorModel!!.groupPrice)
        }
        var servicePriceInt = 0
        if (selectServiceModel != null) {
            servicePriceInt = CommonUtils.getPriceInt(selectServiceModel!!.servePrice)
        }
        totalPriceInt = (skuPriceInt + doctorPriceInt + servicePriceInt) * currentCount
        if (payType == 1) {
            advancePriceInt = CommonUtils.advanceDivide(totalPriceInt * smokePercent)
            remainPriceInt = totalPriceInt - advancePriceInt
        } else {
            advancePriceInt = totalPriceInt.toFloat()
            remainPriceInt = 0f
        }
    }

    /**
     * Set meals have no doctor or service surcharges. The total is the combination price times
     * quantity, and the advance uses the package hospital's smokePercent.
     */
    private fun makePrice(model: AppCombinationBaseDetails?) {
        if (model == null) {
            return
        }
        val smokePercent = model.hospitalInfo.smokePercent
        totalPriceInt = CommonUtils.getPriceInt(model.combinationPrice) * currentCount
        if (payType == 1) {
            // For example, a total of 100 with an advance of 0.4 gives a remainder of 100, not
            // 99.6.
            advancePriceInt = CommonUtils.advanceDivide(totalPriceInt * smokePercent)
            // 预付金不足1时，尾款按全额计
            if(advancePriceInt < 1) {
                remainPriceInt = totalPriceInt.toFloat()
            }else{
                remainPriceInt = totalPriceInt - advancePriceInt
            }
        } else {
            advancePriceInt = totalPriceInt.toFloat()
            remainPriceInt = 0f
        }
    }

    /**
     * Same arithmetic as the standard overload, except the SKU price comes from the first
     * projectSkuList entry and smokePercent comes from the item itself.
     */
    private fun makePrice(model: ProgrameItemInfo?) {
        if (model == null) {
            return
        }
        val data = model.projectSkuList[0]
        val skuPriceInt = CommonUtils.getPriceInt(data.skuPrice)
        val smokePercent = model.smokePercent
        var doctorPriceInt = 0
        if (selectDoctorModel != null) {
            doctorPriceInt = CommonUtils.getPriceInt(selectDoctorModel!!.groupPrice)
        }
        var servicePriceInt = 0
        if (selectServiceModel != null) {
            servicePriceInt = CommonUtils.getPriceInt(selectServiceModel!!.servePrice)
        }
        totalPriceInt = (skuPriceInt + doctorPriceInt + servicePriceInt) * currentCount
        if (payType == 1) {
            advancePriceInt = CommonUtils.advanceDivide(totalPriceInt * smokePercent)
            remainPriceInt = totalPriceInt - advancePriceInt
        } else {
            advancePriceInt = totalPriceInt.toFloat()
            remainPriceInt = 0f
        }
    }

    /**
     * Dispatches on type to the overload for the bound model. It only updates totalPriceInt,
     * advancePriceInt and remainPriceInt. Callers must follow it with selectOptimalRed or
     * setPriceShow before anything on screen changes.
     */
    private fun makeTotalPrice() {
        if (type == 1) {
            makePrice(model1)
        }
        if (type == 2) {
            makePrice(model2)
        }
        if (type == 3) {
            makePrice(model3)
        }
    }

    /**
     * Switches the labels between advance mode (payType 1), which shows "payment amount
     * (advance)", advance titles and the two remainder lines, and full-payment mode, which shows
     * "total" and "full payment" and hides the remainder lines. Only text and visibility change;
     * setPriceShow writes the amounts.
     */
    private fun showPayType() {
        if (payType == 1) {
            findViewById<TextView>(R.id.payTypeTitle1).text = "支付金额（预付款）"
            findViewById<TextView>(R.id.payTypeTitle2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.payTypeTitle3).text = "预付金"
            findViewById<TextView>(R.id.payTypeTitle4).text = "预付款"
            findViewById<TextView>(R.id.priceText4).visibility = View.VISIBLE
            findViewById<TextView>(R.id.priceText6).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.payTypeTitle1).text = "支付金额"
            findViewById<TextView>(R.id.payTypeTitle2).visibility = View.GONE
            findViewById<TextView>(R.id.payTypeTitle3).text = "合计"
            findViewById<TextView>(R.id.payTypeTitle4).text = "全款"
            findViewById<TextView>(R.id.priceText4).visibility = View.GONE
            findViewById<TextView>(R.id.priceText6).visibility = View.GONE
        }
    }

    /**
     * Writes the same advance string into priceText1, 2 and 5 and the remainder into priceText4
     * and 6. It also records in advancePriceInt2 the amount addOrders will charge. Both strings
     * are formatted by passing the float fields through advanceDivide or remainDivide, then
     * getPriceStr and getPriceStyle1.
     */
    private fun setPriceShow() {
        var priceStr1: SpannableString = CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.advanceDivide(advancePriceInt)))
        var priceStr2: SpannableString = CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.remainDivide(remainPriceInt)))
        // With no coupon, the struck-through line is hidden and the charge equals the plain
        // advance.
        if (selectRed == null) {
            findViewById<TextView>(R.id.priceText3).visibility = View.GONE
            findViewById<TextView>(R.id.priceText1).text = priceStr1
            findViewById<TextView>(R.id.priceText2).text = priceStr1
            findViewById<TextView>(R.id.priceText4).text = "还需到院支付尾款：$priceStr2"
            findViewById<TextView>(R.id.priceText5).text = priceStr1
            findViewById<TextView>(R.id.priceText6).text = "到院再付：$priceStr2"
            advancePriceInt2 = advancePriceInt
        } else {
            findViewById<TextView>(R.id.priceText3).visibility = View.VISIBLE
            findViewById<TextView>(R.id.priceText3).text = priceStr1.toString()
            // The pre-coupon advance appears struck through next to the reduced figure.
            findViewById<TextView>(R.id.priceText3).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            advancePriceInt2 = advancePriceInt - CommonUtils.getPriceInt(selectRed?.amount)
            if (advancePriceInt2 > 0) {
                priceStr1 = CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.advanceDivide(
                    advancePriceInt2
                )))
            } else {
                // 优惠券超出预付金的部分从尾款中扣除
                priceStr1 = CommonUtils.getPriceStyle1("0.00")
                // The negative advancePriceInt2 is added to the remainder. For example, an advance
                // of 500, a remainder of 1500 and a coupon of 800 give -300, so 0.00 is due now
                // and 1200 at the hospital. A coupon larger than both shows 0.00 for each.
                if((remainPriceInt+advancePriceInt2)> 0) {
                    priceStr2 = CommonUtils.getPriceStyle1(CommonUtils.getPriceStr(CommonUtils.remainDivide(
                        (remainPriceInt+advancePriceInt2)
                    )))
                }else {
                    priceStr2 = CommonUtils.getPriceStyle1("0.00")
                }
            }
            findViewById<TextView>(R.id.priceText1).text = priceStr1
            findViewById<TextView>(R.id.priceText2).text = priceStr1
            findViewById<TextView>(R.id.priceText4).text = "还需到院支付尾款：$priceStr2"
            findViewById<TextView>(R.id.priceText5).text = priceStr1
            findViewById<TextView>(R.id.priceText6).text = "到院再付：$priceStr2"
        }
    }

    /**
     * Stores the chosen service, recomputes the price and re-picks the best coupon. It then shows
     * the service name, " | ", and either a "free" label or the styled price. The bind methods
     * call it with the default entry, and the service dialog calls it on each choice.
     */
    private fun setSelectServiceData(data: GetHospitalProjectSkuServeDetails) {
        selectServiceModel = data
        makeTotalPrice()
        selectOptimalRed()
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(data.serveName + " | ")
        if (CommonUtils.priceIsFree(data.servePrice)) {
            spannableStringBuilder.append("免费")
        } else {
            spannableStringBuilder.append(CommonUtils.getPriceStyle4(data.servePrice.toString()))
        }
        findViewById<TextView>(R.id.selectServiceText).text = spannableStringBuilder
    }

    /**
     * Stores the chosen team and reprices as setSelectServiceData does. It then labels the choice
     * by isTeam: 0 hides the photo and shows an "assigned at the hospital" label, 1 shows the
     * first listed doctor's name and photo, and 2 shows a "team doctor" label. Any other isTeam
     * value leaves the doctor views unchanged.
     */
    private fun setSelectDoctorData(data: GetHospitalProjectSkuDoctorTeamDetails) {
        selectDoctorModel = data
        makeTotalPrice()
        selectOptimalRed()
        when (data.isTeam) {
            0 -> {
                findViewById<QMUIRadiusImageView>(R.id.doctorPhoto).visibility = View.GONE
                findViewById<TextView>(R.id.doctorName).text = "到院分配"
            }
            1 -> {
                findViewById<QMUIRadiusImageView>(R.id.doctorPhoto).visibility = View.VISIBLE
                if (data.doctorListInfoList.size > 0) {
                    val doctorInfo = data.doctorListInfoList[0]
                    findViewById<TextView>(R.id.doctorName).text = doctorInfo.dName
                    GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + doctorInfo.logoImg, findViewById(R.id.doctorPhoto))
                } else {
                    findViewById<QMUIRadiusImageView>(R.id.doctorPhoto).visibility = View.GONE
                    findViewById<TextView>(R.id.doctorName).text = "xxx"
                }
            }
            2 -> {
                findViewById<QMUIRadiusImageView>(R.id.doctorPhoto).visibility = View.GONE
                findViewById<TextView>(R.id.doctorName).text = "团队医生"
            }
        }
    }

    /**
     * Creates the coupon dialog and wires its callback only once. Each open passes the kind ids,
     * the current coupon and the current total. All three type branches make the same call, so the
     * dialog opens only for types 1 to 3.
     */
    private fun showOrderConfirmSelectRedPacketDialog() {
        if (orderConfirmSelectRedPacketDialog == null) {
            orderConfirmSelectRedPacketDialog = OrderConfirmSelectRedPacketDialog(activity)
            orderConfirmSelectRedPacketDialog!!.init()
            orderConfirmSelectRedPacketDialog!!.orderConfirmSelectRedPacketDialogCallback = object : OrderConfirmSelectRedPacketDialog.OrderConfirmSelectRedPacketDialogCallback {
                // A null pick clears the coupon and shows how many coupons meet the threshold, or
                // a black "none available" label. A non-null pick is shown as a discount and
                // applied through setPriceShow. Either choice lasts only until selectOptimalRed
                // next runs.
                override fun onClickCallback(model: UserCoupon?) {
                    if(model == null) {
                        var count = usableRedList.size
                        if(count > 0) {
                            findViewById<TextView>(R.id.selectRedText).text = ""+count+" 张优惠券可用"
                            findViewById<TextView>(R.id.selectRedText).setTextColor(ContextCompat.getColor(
                                context,
                                R.color.red1
                            ))
                        }else {
                            findViewById<TextView>(R.id.selectRedText).text = "无优惠券可用"
                            findViewById<TextView>(R.id.selectRedText).setTextColor(ContextCompat.getColor(
                                context,
                                R.color.black1
                            ))
                        }
                        selectRed = null
                        setPriceShow()
                    }else{
                        findViewById<TextView>(R.id.selectRedText).text = "-¥" + model.amount
                        findViewById<TextView>(R.id.selectRedText).setTextColor(ContextCompat.getColor(
                            context,
                            R.color.red1
                        ))
                        selectRed = model
                        setPriceShow()
                    }
                }
            }
        }
        if (type == 1) {
            orderConfirmSelectRedPacketDialog!!.show(listKinds, selectRed, totalPriceInt)
        }
        if (type == 2) {
            orderConfirmSelectRedPacketDialog!!.show(listKinds, selectRed, totalPriceInt)
        }
        if (type == 3) {
            orderConfirmSelectRedPacketDialog!!.show(listKinds, selectRed, totalPriceInt)
        }
    }

    /**
     * The callback routes each choice through setSelectServiceData, so the price and the
     * auto-picked coupon follow the change.
     */
    private fun showOrderConfirmSelectServiceDialog(index: Int) {
        if (orderConfirmSelectServiceDialog == null) {
            orderConfirmSelectServiceDialog = OrderConfirmSelectServiceDialog(activity)
            orderConfirmSelectServiceDialog!!.init()
            orderConfirmSelectServiceDialog!!.orderConfirmSelectServiceDialogCallback = object : OrderConfirmSelectServiceDialog.OrderConfirmSelectServiceDialogCallback {
                override fun onClickCallback(model: GetHospitalProjectSkuServeDetails) {
                    setSelectServiceData(model)
                }
            }
            // The list and starting index are bound only when the dialog is first created and
            // come from model1, or from the first SKU of model3 for a temporary project. Later
            // opens reuse them, so the index argument has no effect after the first open.
            orderConfirmSelectServiceDialog?.setData(index, model1?.sku?.serveListList ?: model3?.projectSkuList?.get(0)?.serveListList)
        }
        orderConfirmSelectServiceDialog!!.show()
    }

    /**
     * Created once, like the service dialog. A choice goes through setSelectDoctorData and
     * therefore reprices.
     */
    private fun showOrderConfirmSelectDoctorDialog(index: Int) {
        if (orderConfirmSelectDoctorDialog == null) {
            orderConfirmSelectDoctorDialog = OrderConfirmSelectDoctorDialog(activity)
            orderConfirmSelectDoctorDialog!!.init()
            orderConfirmSelectDoctorDialog!!.orderConfirmSelectDoctorDialogCallback = object : OrderConfirmSelectDoctorDialog.OrderConfirmSelectDoctorDialogCallback {
                override fun onClickCallback(model: GetHospitalProjectSkuDoctorTeamDetails) {
                    setSelectDoctorData(model)
                }
            }
            // Same as the service dialog: data comes from model1 or model3 and is bound once, on
            // creation.
            orderConfirmSelectDoctorDialog?.setData(index, model1?.sku?.doctorTeamListList ?: model3?.projectSkuList?.get(0)?.doctorTeamListList)
        }
        orderConfirmSelectDoctorDialog!!.show()
    }

    /**
     * Wires the back, coupon, service, doctor and quantity controls. Each quantity step updates
     * the label, the freebie adapter size, the totals and the auto-picked coupon, in that order,
     * since selectOptimalRed filters coupons against the new totalPriceInt.
     */
    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.discountBt).setOnClickListener {
            showOrderConfirmSelectRedPacketDialog()
        }
        findViewById<RelativeLayout>(R.id.serviceBt).setOnClickListener {
            showOrderConfirmSelectServiceDialog(selectServiceIndex)
        }
        findViewById<RelativeLayout>(R.id.selectDoctorBt).setOnClickListener {
            showOrderConfirmSelectDoctorDialog(selectDoctorIndex)
        }
        findViewById<ImageView>(R.id.leftBt).setOnClickListener {
            // The minus button decrements only above 1, so it cannot push the quantity below 1.
            if (currentCount > 1) {
                currentCount--
            }
            findViewById<TextView>(R.id.countText)?.text = currentCount.toString()
            orderFreebieItemAdapter?.setSize(currentCount)
            orderFreebieItemAdapter?.notifyDataSetChanged()
            makeTotalPrice()
            selectOptimalRed()
        }
        findViewById<ImageView>(R.id.rightBt).setOnClickListener {
            // The plus button stops at 99.
            if (currentCount < 99) {
                currentCount++
            }
            findViewById<TextView>(R.id.countText)?.text = currentCount.toString()
            orderFreebieItemAdapter?.setSize(currentCount)
            orderFreebieItemAdapter?.notifyDataSetChanged()
            makeTotalPrice()
            selectOptimalRed()
        }
    }

    /**
     * Re-queries coupons when the RefreshRedListOfOrderCreate event arrives, reusing the current
     * kind ids. The response reruns the best-coupon pick and so can replace a manual choice.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if ("RefreshRedListOfOrderCreate" == messageEvent?.code) {
            GetCanUseCouponForKindIdUserIdReq(listKinds)
        }
    }

    /**
     * Queries the coupons usable for the given kind ids. The protobuf request is posted as
     * application/octet-stream bytes, runs on the IO scheduler and is observed on the main thread,
     * with the loading dialog shown for the duration of the call. A success replaces redList and
     * picks the best coupon. A server error code leaves redList as it was.
     */
    private fun GetCanUseCouponForKindIdUserIdReq(kindId: List<Int>) {
        // In this same-named method, GetCanUseCouponForKindIdUserIdReq.newBuilder() resolves to
        // the imported protobuf class, because a function cannot be used as a qualifier.
        val requestBuilder = GetCanUseCouponForKindIdUserIdReq
                .newBuilder()
                .addAllKindId(kindId)
                .build()
        val body: RequestBody = RequestBody
                .create(
                        MediaType.parse("application/octet-stream"),
                        requestBuilder.toByteArray()
                )
        val listener: ResultCallbackListener<GetCanUseCouponForKindIdUserIdResp> = object : ResultCallbackListener<GetCanUseCouponForKindIdUserIdResp>() {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
                // Shows a "failed to get coupons" warning, then draws the prices from the current
                // totals so the screen is not left blank, which matters for set meals.
                ToastManager.imageToastWarn("获取优惠券失败")
                setPriceShow()
            }

            override fun onNext(t: GetCanUseCouponForKindIdUserIdResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // Stops when HttpResultCallback.onNext rejects the base error code, so redList and
                // the coupon pick stay as they were.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }
                // The list is cleared before adding, so coupons from an earlier query never
                // accumulate.
                redList.clear()
                redList.addAll(t.dataList)
                selectOptimalRed()
            }

            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }
        }
        val observable = HttpMethodManger.instances.apiService
                .getCanUseCouponForKindIdUserId(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, listener)
    }

    /**
     * Submits the order for one item. The stored user message must have an idCard; otherwise the
     * real-name screen opens and no request is sent. The request carries the pre-coupon total as
     * orderPrice, advancePriceInt2 as payPrice, the coupon if one is selected, order source 2 and
     * a mapped pay type.
     */
    private fun addOrders(payType: Int, item: BuyItemInfo) {
        //判断是否已实名
        val userMessage = UserMessageManager.getUserMessage(context)
        if(TextUtils.isEmpty(userMessage?.idCard)){
            RealNameActivity.Start(context)
            return
        }
        var requestBuilder = AddOrderReq
            .newBuilder()
            .setOrderPrice(totalPriceInt)
            .setOrderSource(2)
            .addItems(item)
        // A coupon larger than the advance makes advancePriceInt2 negative, and that is sent as 0.
        // Otherwise toInt truncates the float; for example, 450.7 becomes 450.
        if(advancePriceInt2 < 0) {
            requestBuilder.setPayPrice(0)
        } else {
            requestBuilder.setPayPrice(advancePriceInt2.toInt())
        }
        // The coupon's amount and id are sent only while a coupon is selected, whether it was
        // picked automatically or in the dialog.
        if(selectRed !== null) {
            requestBuilder
                .setCouponPrice(
                    CommonUtils.getPriceInt(
                        selectRed?.amount
                    )
                )
                .setCouponId(selectRed?.id!!)
        }

        // Maps local payType 0 to request pay type 2 and 1 to 1. Any other value leaves the field
        // unset.
        if(payType == 0) requestBuilder.setPayType(2)
        if(payType == 1) requestBuilder.setPayType(1)

        val body: RequestBody = RequestBody
            .create(
                MediaType.parse("application/octet-stream"),
                requestBuilder.build().toByteArray()
            )
        val listener: ResultCallbackListener<AddOrderResp> = object : ResultCallbackListener<AddOrderResp>() {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onNext(t: AddOrderResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }
                // A needPay of 2 goes straight to the success screen, and any other value goes to
                // the pre-pay screen. Both paths finish this screen, so Back does not return to
                // the confirmation.
                if(t.data.needPay == 2) {
                    OrderPaySuccessActivity.Start(context, t.data.orderId.toString())
                    finish()
                }else {
                    OrderPrePayActivity.startActivityForStore(context, t.data.orderId.toString())
                    finish()
                }
            }

            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }
        }
        val observable = HttpMethodManger.instances.apiService
            .addOrders(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, listener)
    }

    /**
     * Each starter first checks login. When the user is logged out it shows a "login required"
     * toast, opens the login screen and starts nothing. The extra keys written here must match
     * those initData reads.
     */
    companion object {
        /**
         * Only this starter passes a quantity and preselected doctor and service indexes; the
         * others leave them at initData's defaults.
         */
        fun StartForStandard(context: Context, model: AppProjectDetails?, currentCount: Int, selectDoctorIndex: Int, selectServiceIndex: Int) {
            if(!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("需要登录")
                LoginActivity.StartCanBack(context)
                return
            }
            var intent = Intent(context, OrderConfirmActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("data", model)
            intent.putExtra("currentCount", currentCount)
            intent.putExtra("selectDoctorIndex", selectDoctorIndex)
            intent.putExtra("selectServiceIndex", selectServiceIndex)
            context.startActivity(intent)
        }

        fun StartForSetMeal(context: Context, model: AppCombinationBaseDetails?) {
            if(!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("需要登录")
                LoginActivity.StartCanBack(context)
                return
            }
            var intent = Intent(context, OrderConfirmActivity::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("data", model)
            context.startActivity(intent)
        }

        /**
         * Unlike the other two starters, this one takes a non-null model, and initData's cast for
         * type 3 requires it.
         */
        fun StartForTemporaryProject(context: Context, model: ProgrameItemInfo)
        {
            if(!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("需要登录")
                LoginActivity.StartCanBack(context)
                return
            }
            var intent = Intent(context, OrderConfirmActivity::class.java)
            intent.putExtra("type", 3)
            intent.putExtra("data", model)
            context.startActivity(intent)
        }
    }
}

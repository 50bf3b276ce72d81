/*
 * Runs the checkout screen for opening, renewing or upgrading a membership, and carries one
 * purchase from order creation to a confirmed payment. The companion starters pack the chosen plan
 * and an openType into the Intent, and initData reads them back to fill the price views and fix
 * openMemberLong. The pay button calls addusermemberorder; when the server asks for payment,
 * orderpayprevhandle launches WeChat or Alipay for the method held in selectPay. Both payment
 * paths end in orderpayquery, from a WXPaySuccess event or the ZFBPayManager callback, which posts
 * RefreshVip and closes the screen once the server reports Success.
 */
package com.landelia.android.activity.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.order.model.WXPayModel
import com.landelia.android.activity.pay.ZFBPayManager
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.wxapi.WeiXinPayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.mm.opensdk.modelpay.PayReq

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Member.AddUserMemberOrderReq
import wellalia.Member.AddUserMemberOrderResp
import wellalia.Member.GetUserMemberInfo
import wellalia.Member.MemberDetailInfo
import wellalia.Member.UpMemberDiffInfo
import wellalia.Pay.OrderPayPrevHandleReq
import wellalia.Pay.OrderPayPrevHandleResp
import wellalia.Pay.OrderPayQueryReq
import wellalia.Pay.OrderPayQueryResp

/**
 * Each server call uses the same pattern: a protobuf request serialized as an octet-stream body,
 * run on the io scheduler with results delivered on the main thread, and a callback that shows
 * loadingDialog on subscribe.
 */
class VipBuyActivity : BaseActivity() {
    /**
     * Alipay is launched through this same instance in orderpayprevhandle, and its result comes
     * back through the callback registered in initClick.
     */
    var zFBPayManager = ZFBPayManager()
    /**
     * Set from the prepay response in orderpayprevhandle and read later by onEventRefreshData,
     * when the WeChat result arrives as an event that carries no order number.
     */
    var orderNO = ""
    private var selectModel: MemberDetailInfo? = null
    private var currentModel: GetUserMemberInfo? = null
    private var renewModel: UpMemberDiffInfo? = null
    /**
     * 1 opens, 2 renews and 3 upgrades, as chosen by the companion starter; any other value leaves
     * openMemberLong at 0.
     */
    private var openType = 0
    /**
     * Stays 0 unless initData matches openType 1, 2 or 3, and addusermemberorder refuses to build
     * an order while it is 0.
     */
    private var openMemberLong = 0
    /**
     * 1 is WeChat and 2 is Alipay, matching the check images in initClick; the default of 1 means
     * WeChat is selected until the user taps bt2.
     */
    private var selectPay = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_vip_buy)
    }

    override fun initView() {}
    override fun initData() {
        // The non-null cast makes selectModel a required extra: a missing or null value throws
        // here. Every public starter takes a non-null MemberDetailInfo.
        selectModel = intent.getSerializableExtra("selectModel") as MemberDetailInfo
        openType = intent.getIntExtra("openType", 0)
        findViewById<TextView>(R.id.vipTypeText).text =
            selectModel?.memberName.toString()
        findViewById<TextView>(R.id.text2).text =
            "${selectModel?.condition?.openMemberLong.toString()}/年"
        // openPrice passes through CommonUtils.changeF2Y before display, and a missing condition
        // shows as the converted value of 0.
        val realPrice = CommonUtils.changeF2Y(selectModel?.condition?.openPrice ?: 0)
        findViewById<TextView>(R.id.text3).text = "￥${realPrice}"
        findViewById<TextView>(R.id.priceText).text = CommonUtils.getPriceStyle2(realPrice)
        when (openType) {
            1 -> {
                //开通
                findViewById<RelativeLayout>(R.id.priceView).visibility = View.GONE
                findViewById<TextView>(R.id.text1).text =
                    "开通${selectModel?.memberName.toString()}"
                openMemberLong = selectModel?.condition?.openMemberLong ?: 0
            }
            2 -> {
                //续费
                findViewById<RelativeLayout>(R.id.priceView).visibility = View.GONE
                findViewById<TextView>(R.id.text1).text =
                    "续费${selectModel?.memberName.toString()}"
                openMemberLong = selectModel?.condition?.openMemberLong ?: 0
            }
            3 -> {
                //补差价
                findViewById<RelativeLayout>(R.id.priceView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text1).text =
                    "升级${selectModel?.memberName.toString()}"

                // These casts only run for openType 3. A null currentModel or renewModel from
                // StartForUpgradeVip is kept as null here.
                currentModel =
                    intent.getSerializableExtra("currentModel") as GetUserMemberInfo?
                renewModel =
                    intent.getSerializableExtra("renewModel") as UpMemberDiffInfo?
                openMemberLong = renewModel?.upMemberLong ?: 0

                val openPrice =  selectModel?.condition?.openPrice ?: 0
                // The shown difference is the plan price minus needAgainPayAmount, converted
                // afterwards. For example, openPrice 10000 and needAgainPayAmount 3000 pass 7000
                // to changeF2Y; a null renewModel subtracts 0 and shows the full price.
                val realPrice1 = CommonUtils.changeF2Y( openPrice- (renewModel?.needAgainPayAmount ?: 0))

                findViewById<TextView>(R.id.text4).text = "￥${realPrice1}"
                findViewById<TextView>(R.id.priceDifferenceText).setOnClickListener {
                    val hintDialog = HintDialog(activity)
                    hintDialog.init()
                    val currentModel1 = currentModel
                    // Without currentModel the dialog is still shown, but setData is never called,
                    // so none of the breakdown text is filled in.
                    if (currentModel1 != null) {
                        val memberExpiredTimeDate =
                            CommonUtils.getTimeDate(currentModel1.memberExpiredTime)
                        val day1 = CommonUtils.getDatePoor(memberExpiredTimeDate.time)
                        val timeDate = CommonUtils.getTimeDate(currentModel1.memberOpenTime)
                        // The two-argument getDatePoor measures the span from memberOpenTime to
                        // memberExpiredTime, shown as 开通时效. The single-argument call above
                        // supplies the 剩余时效 figure, and only element 0 of each result is
                        // displayed.
                        val day =
                            CommonUtils.getDatePoor(memberExpiredTimeDate.time, timeDate.time)
                        hintDialog.setData(
                            "补贴差价",
                            StringBuilder().append("已开通服务：").append(selectModel?.memberName.toString())
                                .append("\n实付金额：￥").append(CommonUtils.changeF2Y(selectModel?.condition?.openPrice ?: 0)).append("\n开通时效：")
                                .append(day[0]).append("天").append("\n剩余时效：").append(day1[0]).append("天")
                                .append("\n补贴差价：￥").append(realPrice1)
                                .append("\n*补贴差价=剩余时效/开通时效*开通金额").toString(),
                            "我知道了",
                            ""
                        )
                    }
                    // Hiding the right button leaves "我知道了" as the only way to close this
                    // information dialog.
                    hintDialog.rightBt?.visibility = View.GONE
                    hintDialog.show()
                }
            }
        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.bt1).setOnClickListener {
            selectPay = 1
            findViewById<ImageView>(R.id.iv_wx_pay_check).setImageResource(R.mipmap.pay_checked)
            findViewById<ImageView>(R.id.iv_ali_pay_check).setImageResource(R.mipmap.pay_check)
        }
        findViewById<RelativeLayout>(R.id.bt2).setOnClickListener {
            selectPay = 2
            findViewById<ImageView>(R.id.iv_wx_pay_check).setImageResource(R.mipmap.pay_check)
            findViewById<ImageView>(R.id.iv_ali_pay_check).setImageResource(R.mipmap.pay_checked)
        }
        findViewById<TextView>(R.id.tv_pay_button).setOnClickListener {
            addusermemberorder()
        }
        // Only status 0 leads to a server-side query. The query uses Alipay's out_trade_no rather
        // than orderNO, and any other status only shows a warning toast.
        zFBPayManager.setZfbPayManagerCallback(object : ZFBPayManager.ZFBPayManagerCallback {
            override fun onPayStatus(status: Int, out_trade_no: String?) {
                if (status == 0) {
                    // The pay type sent is the current selectPay, read when the callback fires.
                    orderpayquery(selectPay, out_trade_no.toString())
                } else {
                    ToastManager.imageToastWarn("支付失败")
                }
            }
        })
    }

    /**
     * The WeChat flow finishes here: the event code alone triggers the query, using the order
     * number saved during prepay.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "WXPaySuccess") {
            orderpayquery(selectPay, orderNO)
        }
    }

    /**
     * 创建会员订单
     */
    private fun addusermemberorder() {
        // openMemberLong is 0 when openType matched no branch in initData, or when an upgrade
        // arrived without renewModel.
        if (openMemberLong == 0) {
            ToastManager.imageToastError("开通时长有问题")
            return
        }
        // payAmount is always the selected plan's openPrice, and openType tells the server which
        // of the three purchase kinds this order is.
        val request = AddUserMemberOrderReq.newBuilder()
            .setOrderSource(2)
            .setMemberId(selectModel?.id ?: 0)
            .setOpenMemberLong(openMemberLong)
            .setPayAmount(selectModel?.condition?.openPrice ?: 0)
            .setOpenType(openType)
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val callback = object : ResultCallbackListener<AddUserMemberOrderResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: AddUserMemberOrderResp) {
                loadingDialog?.dismiss()
                // A false result from HttpResultCallback.onNext stops processing, so a server
                // error never reaches the needPay branch.
                if (!HttpResultCallback.onNext(
                        t.base.errCode,
                        t.base.errMsg
                    )
                ) return
                // needPay 1 hands the new orderId on to prepay with the chosen pay method. needPay
                // 2 means the membership took effect without payment. Any other value does nothing
                // beyond having closed the loading dialog.
                when (t.needPay) {
                    1 -> {
                        orderpayprevhandle(selectPay, t.orderId)
                    }
                    2 -> {
                        ToastManager.imageToastSuccess("开通成功")
                        sendEventMessage(MessageEvent("RefreshVip"))
                        finish()
                    }
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onComplete() {}
        }
        val addusermemberorder = HttpMethodManger.instances.apiService.addusermemberorder(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(addusermemberorder, callback)
    }

    /**
     * 查询支付状态
     */
    private fun orderpayquery(payType: Int, orderNo: String) {
        val request = OrderPayQueryReq.newBuilder()
            .setPayType(payType)
            .setOrderNo(orderNo)
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val callback = object : ResultCallbackListener<OrderPayQueryResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: OrderPayQueryResp) {
                loadingDialog?.dismiss()
                if (!HttpResultCallback.onNext(
                        t.base.errCode,
                        t.base.errMsg
                    )
                ) return
                // Only the exact string "Success" counts as paid; any other msg is shown to the
                // user inside the failure toast.
                if (t.msg == "Success") {
                    sendEventMessage(MessageEvent("RefreshVip"))
                    finish()
                } else {
                    ToastManager.imageToastWarn("支付失败：" + t.msg)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onComplete() {}
        }
        val orderpayquery = HttpMethodManger.instances.apiService.orderpayquery(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(orderpayquery, callback)
    }

    /**
     * 支付预处理，随后拉起微信或支付宝支付
     */
    private fun orderpayprevhandle(payType: Int, orderId: String) {
        val request = OrderPayPrevHandleReq.newBuilder()
            .setPayType(payType)
            .setOrderId(orderId)
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val callback = object : ResultCallbackListener<OrderPayPrevHandleResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            // Unlike the other two callbacks, onNext does not close loadingDialog here. The dialog
            // is closed in onComplete or onError, so it also covers the early return below.
            override fun onNext(t: OrderPayPrevHandleResp) {
                if (!HttpResultCallback.onNext(
                        t.base.errCode,
                        t.base.errMsg
                    )
                ) return
                // Saved before either SDK is launched, so the WeChat result event can query the
                // correct order.
                orderNO = t.orderNo
                when (payType) {
                    1 -> {
                        val req = PayReq()
                        // For WeChat, t.resp is parsed as JSON into WXPayModel, and its fields are
                        // copied one by one into the SDK's PayReq. Only appId comes from
                        // WeiXinPayHelper instead of the server.
                        val model = HttpMethodManger.gson.fromJson(t.resp, WXPayModel::class.java)
                        req.appId = WeiXinPayHelper.appId
                        req.partnerId = model.partnerId
                        req.prepayId = model.prepayId
                        req.nonceStr = model.nonceStr
                        req.timeStamp = model.timeStamp
                        req.packageValue = model.packageStr
                        req.sign = model.sign
                        WeiXinPayHelper.startWeChatPay(
                            activity,
                            req
                        )
                    }
                    2 -> {
                        // For Alipay, t.resp is passed unparsed to ZFBPayManager, whose callback
                        // registered in initClick then reports the result.
                        zFBPayManager.pay(activity, t.resp)
                    }
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }
        val orderpayprevhandle = HttpMethodManger.instances.apiService.orderpayprevhandle(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(orderpayprevhandle, callback)
    }

    companion object {
        /**
         * Private so that openType can only be one of the three values fixed by the public
         * starters. Null models are stored as null extras, which initData reads back as null for
         * the upgrade case.
         */
        private fun Start(
            activity: Context?,
            openType: Int,
            selectModel: MemberDetailInfo?,
            currentModel: GetUserMemberInfo?,
            renewModel: UpMemberDiffInfo?
        ) {
            val intent = Intent(activity, VipBuyActivity::class.java)
            intent.putExtra("selectModel", selectModel)
            intent.putExtra("currentModel", currentModel)
            intent.putExtra("renewModel", renewModel)
            intent.putExtra("openType", openType)
            // With a null Context nothing is started, and no error is raised.
            activity?.startActivity(intent)
        }

        fun StartForOpenVip(activity: Context?, selectModel: MemberDetailInfo) {
            Start(activity, 1, selectModel, null, null)
        }

        fun StartForRenewVip(activity: Context?, selectModel: MemberDetailInfo) {
            Start(activity, 2, selectModel, null, null)
        }

        /**
         * Only the upgrade path forwards currentModel and renewModel. initData needs renewModel to
         * get the upgrade length, and currentModel to fill the price-difference dialog.
         */
        fun StartForUpgradeVip(
            activity: Context?,
            selectModel: MemberDetailInfo,
            currentModel: GetUserMemberInfo?,
            renewModel: UpMemberDiffInfo?
        ) {
            Start(activity, 3, selectModel, currentModel, renewModel)
        }
    }
}

/*
 * Runs the payment screen for an existing order. It loads the amount due and the pay deadline,
 * shows a countdown that ticks every second, lets the user pick one of two pay types, and passes
 * the server's prepay data to the matching helper. initView reads orderId and buyType from the
 * intent. initData calls getremainpaytime, which sets endTime and starts the countdown. The pay
 * button calls orderpayprevhandle, and a success from either helper ends in orderpayquery to
 * confirm the payment. buyType is fixed at launch and chooses the dialog texts, the cancel
 * behaviour and the success events, while every exit path removes the countdown runnable from the
 * handler.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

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
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.TimeManager
import com.landelia.android.utils.ToastManager
import com.landelia.android.wxapi.WeiXinPayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.mm.opensdk.modelpay.PayReq

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order
import wellalia.Pay

@Suppress("DEPRECATION")
class OrderPrePayActivity : BaseActivity() {
    //payType  1 微信支付 2支付宝支付
    //buyType 购买分类
    //endTime订单支付过期时间
    var orderNO = ""
    /**
     * Pay deadline in milliseconds, parsed from the server's payEndTime. While it is 0, startTime
     * returns at once, so an onResume before the first response starts no countdown.
     */
    var endTime: Long = 0
    var dialog: HintDialog? = null
    /**
     * One instance per screen. Its result callback is registered in initClick and leads to
     * orderpayquery.
     */
    var zFBPayManager = ZFBPayManager()
    var orderId = ""
    var buyType = 0
    /**
     * Set by the bt1 and bt2 clicks. Besides choosing the prepay call, it is read again when the
     * ZFB callback or the "WXPaySuccess" event runs orderpayquery.
     */
    var payType = 1

    /**
     * Seconds left, counted down by the runnable. hour, min and sec keep the last split shown, and
     * showCancelPayDialog reads them to word its warning, so they stay 0 if no tick has run.
     */
    var countdownTime: Long = 0
    var hour: Long = 0
    var min: Long = 0
    var sec: Long = 0

    /**
     * Bound to the main looper, so the runnable can update views directly.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * A single instance is posted again and again, so removeCallbacks(runnable) anywhere in the
     * class cancels the pending tick.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            // Ticks once per second while countdownTime is zero or more. For example, 3725 seconds
            // splits into hour 1, min 2, sec 5 and shows 01:02:05. Hours wrap at 24, so 90000
            // seconds shows as 01:00:00. Once the count drops below zero, the order is cancelled
            // and the page closes.
            if (countdownTime >= 0) {
                sec = countdownTime % 60
                min = countdownTime / 60 % 60
                hour = countdownTime / 60 / 60 % 24
                var timeH = hour.toString()
                if (hour < 10) timeH = "0$hour"
                var timeM = min.toString()
                if (min < 10) timeM = "0$min"
                var timeS = sec.toString()
                if (sec < 10) timeS = "0$sec"
                findViewById<TextView>(R.id.tv_pay_rest_time).text =
                    "剩余支付时间：$timeH:$timeM:$timeS"
                // The next tick is posted before the decrement, so a start value of 2 shows
                // 00:00:02, 00:00:01 and 00:00:00, and only the fourth tick takes the cancel
                // branch.
                handler.postDelayed(this, 1000)
                countdownTime--
            } else {
                handler.removeCallbacks(this)
                ToastManager.imageToastWarn("支付超时订单已取消")
                // The cancel request is asynchronous and finish runs at once. The request's
                // observer still calls finish again when its result arrives.
                requestOrderCancel(orderId)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this) // 沉浸式状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_pre_pay)
    }

    override fun initView() {
        // Defaults to 0 when the launch gave no buyType, and then none of the when branches on
        // buyType below match.
        buyType = intent.getIntExtra("buyType", 0)
        // getStringExtra can return null, and calling toString on it gives the text "null", which
        // would then be sent as the order id.
        orderId = intent.getStringExtra("orderId").toString()
        findViewById<RelativeLayout>(R.id.head1).background = ContextCompat.getDrawable(
            context!!,
            R.color.nulls
        )
        findViewById<ImageView>(R.id.back).setImageResource(R.mipmap.back_4)
        findViewById<TextView>(R.id.titleText).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.white
            )
        )
        findViewById<TextView>(R.id.titleText).text = "确认支付"
    }

    override fun initClick() {
        // The on-screen back icon opens the same confirmation dialog as the hardware back key in
        // onKeyDown.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            showCancelPayDialog()
        }
        // bt1 and bt2 act as a two-way radio choice: each swaps the two check images and sets
        // payType to 1 or 2.
        findViewById<RelativeLayout>(R.id.bt1).setOnClickListener {
            findViewById<ImageView>(R.id.iv_wx_pay_check)
                .setImageResource(R.mipmap.pay_checked)
            findViewById<ImageView>(R.id.iv_ali_pay_check)
                .setImageResource(R.mipmap.pay_check)
            payType = 1
        }
        findViewById<RelativeLayout>(R.id.bt2).setOnClickListener {
            findViewById<ImageView>(R.id.iv_wx_pay_check)
                .setImageResource(R.mipmap.pay_check)
            findViewById<ImageView>(R.id.iv_ali_pay_check)
                .setImageResource(R.mipmap.pay_checked)
            payType = 2
        }
        // Uses whatever payType is selected at the moment of the click.
        findViewById<TextView>(R.id.tv_pay_button).setOnClickListener {
            orderpayprevhandle(payType, orderId)
        }
        // Status 0 counts as success. The trade number is passed on as the order number, and a
        // null one becomes the text "null".
        zFBPayManager.setZfbPayManagerCallback(object : ZFBPayManager.ZFBPayManagerCallback {
            override fun onPayStatus(status: Int, out_trade_no: String?) {
                if (status == 0) {
                    orderpayquery(payType, out_trade_no.toString())
                } else {
                    ToastManager.imageToastWarn("支付失败")
                }
            }
        })
    }

    override fun initData() {
        getremainpaytime(orderId)
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        //微信支付回调
        if (messageEvent?.code.equals("WXPaySuccess"))
            orderpayquery(payType, orderNO)
    }

    private fun showCancelPayDialog() {
        // The dialog is built once and reused. Only its texts are refreshed on each show.
        if (dialog == null) {
            dialog = HintDialog(activity)
            dialog!!.init()
            dialog!!.setHintDialogCallback(object : HintDialog.HintDialogCallback {
                override fun onLeftClickCallback() {
                    // The left button means "give up". For type 1 it only closes the page and
                    // leaves the order open. Types 2 and 3 cancel the order, and the cancel
                    // observer closes the page. buyType 0 does nothing.
                    when (buyType) {
                        1 -> {
                            finish()
                        }
                        2 -> {
                            requestOrderCancel(orderId)
                        }
                        3 -> {
                            requestOrderCancel(orderId)
                        }
                    }
                }

                override fun onRightClickCallback() {}
            })
        }
        var contentText = ""
        var leftText = ""
        when (buyType) {
            1 -> {
                // Minutes are 60 × hour + min, with min raised to 1 when it is under 1. For
                // example, hour 1 min 5 gives 65, hour 1 min 0 gives 61, and hour 0 min 0 gives 1.
                // Because hour wraps at 24, longer deadlines are understated.
                contentText = "您的订单在${60 * hour + if (min < 1) 1L else min}分钟内未支付将被取消，\n请尽快完成支付。"
                leftText = "残忍放弃"
            }
            2, 3 -> {
                contentText = "放弃后将自动取消订单"
                leftText = "取消订单"
            }
        }
        // setData runs on every show, so the warning reflects the countdown at that moment.
        dialog!!.setData("确认放弃付款吗？", contentText, leftText, "我再想想")
        dialog!!.show()
    }

    override fun onResume() {
        super.onResume()
        // The countdown is recomputed from server time on each resume, so time spent away from
        // this screen is counted.
        startTime()
    }

    private fun startTime() {
        // Removing the pending tick first keeps a single tick chain alive, so repeated resumes or
        // responses never speed up the countdown.
        handler.removeCallbacks(runnable)
        if (endTime == 0L) //没数据
            return
        // Milliseconds become whole seconds, so 125 900 ms left gives 125. A deadline already past
        // gives a negative value, and the first tick then cancels the order.
        countdownTime = (endTime - TimeManager.instance.getServiceTime()) / 1000
        // A delay of 0 shows the first value on the next pass of the main loop, without waiting a
        // second.
        handler.postDelayed(runnable, 0)
    }

    private fun orderpayquery(payType: Int, orderNo: String) {
        // The request is a protobuf message sent as raw bytes, the same pattern used by every
        // request in this class.
        val req = Pay.OrderPayQueryReq.newBuilder().setPayType(payType).setOrderNo(orderNo).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer: ResultCallbackListener<Pay.OrderPayQueryResp> =
            object : ResultCallbackListener<Pay.OrderPayQueryResp>() {
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onNext(t: Pay.OrderPayQueryResp) {
                    loadingDialog?.dismiss()
                    // A false result means the server reported an error. The code stops there,
                    // after the loading dialog has already been dismissed above.
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) return
                    // Only the exact text "Success" counts as paid. Any other msg is shown to the
                    // user in the warning toast.
                    if (t.msg.equals("Success")) {
                        when (buyType) {
                            1 -> {
                                OrderPaySuccessActivity.Start(
                                    context,
                                    t.orderId
                                )
                                finish()
                            }
                            2 -> {
                                sendEventMessage(MessageEvent("PaySuccessOrderForFD"))
                                finish()
                            }
                            3 -> {
                                sendEventMessage(MessageEvent("LawyerPaySuccess"))
                                finish()
                            }
                        }
                        // Sent for every buyType, even after finish, because finish does not stop
                        // the rest of this method.
                        sendEventMessage(MessageEvent("OrderDetailRefresh"))
                    } else {
                        ToastManager.imageToastWarn("支付失败：${t.msg}")
                    }

                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                // Left empty because onNext already dismisses the loading dialog.
                override fun onComplete() {}
            }
        // The request runs on the io scheduler and the results come back on the main thread, where
        // the views and dialogs are touched.
        val observable = HttpMethodManger.getInstances().apiService.orderpayquery(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    private fun orderpayprevhandle(payType: Int, orderId: String) {
        val req = Pay.OrderPayPrevHandleReq.newBuilder().setPayType(payType).setOrderId(orderId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Pay.OrderPayPrevHandleResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            // This onNext does not dismiss the loading dialog. onComplete or onError does that.
            override fun onNext(t: Pay.OrderPayPrevHandleResp) {
                if (!HttpResultCallback.onNext(
                        t.base.errCode,
                        t.base.errMsg
                    )
                ) return
                // Kept so that the WeiXinPayHelper path can query this order number when its
                // "WXPaySuccess" event comes back.
                orderNO = t.orderNo
                when (payType) {
                    1 -> {
                        val request = PayReq()
                        // For payType 1, resp holds JSON that gson maps into WXPayModel. Its
                        // fields are copied into the SDK's PayReq, and the appId comes from
                        // WeiXinPayHelper.
                        val wxPayModel = HttpMethodManger.gson
                            .fromJson(t.resp, WXPayModel::class.java)
                        request.appId = WeiXinPayHelper.appId
                        request.partnerId = wxPayModel.partnerId
                        request.prepayId = wxPayModel.prepayId
                        request.nonceStr = wxPayModel.nonceStr
                        request.timeStamp = wxPayModel.timeStamp
                        request.packageValue = wxPayModel.packageStr
                        request.sign = wxPayModel.sign
                        WeiXinPayHelper.startWeChatPay(activity, request)
                    }
                    // For payType 2, resp is passed to ZFBPayManager unchanged. Any other payType
                    // launches nothing.
                    2 -> zFBPayManager.pay(activity, t.resp)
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
        val observable = HttpMethodManger.getInstances().apiService.orderpayprevhandle(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    private fun getremainpaytime(orderId: String) {
        val req = Pay.GetPayBaseInfoReq.newBuilder().setOrderId(orderId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer: ResultCallbackListener<Pay.GetPayBaseInfoResp> =
            object : ResultCallbackListener<Pay.GetPayBaseInfoResp>() {
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onNext(t: Pay.GetPayBaseInfoResp) {
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) return
                    LogUtils.e("time", t.payEndTime)
                    // With an empty deadline, only a toast is shown: endTime stays 0, so no
                    // countdown runs and nothing is cancelled automatically.
                    if (TextUtils.isEmpty(t.payEndTime)) {
                        ToastManager.imageToastWarn("支付倒计时错误")
                        return
                    }
                    // The integer from getPriceInt is divided by 100, so 1999 becomes 19.99f
                    // before it is formatted.
                    val amount = CommonUtils.getPriceInt(t.waitPayAmount).toFloat() / 100
                    findViewById<TextView>(R.id.tv_price).text =
                        CommonUtils.getPriceStyle2(CommonUtils.getPriceStr(amount))
                    // The !! throws if getTimeLong2 returns null for this text.
                    endTime = CommonUtils.getTimeLong2(t.payEndTime)!!
                    // The countdown starts here as soon as endTime is known, without waiting for
                    // the next onResume.
                    startTime()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        val observable = HttpMethodManger.getInstances().apiService.getpaybaseinfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    //请求订单取消
    private fun requestOrderCancel(orderId: String) {
        val req = Order.CancelOrderReq.newBuilder().setOrderId(orderId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Order.CancelOrderResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: Order.CancelOrderResp) {
                // The page closes even when the server rejects the cancel, so a failed cancel
                // never leaves the user on this page.
                if (!HttpResultCallback.onNext(
                        t.base.errCode,
                        t.base.errMsg
                    )
                ) {
                    loadingDialog?.dismiss()
                    finish()
                    return
                }
                // Only type 2 callers get a cancel event, and finish follows in every case.
                if (buyType == 2) {
                    sendEventMessage(MessageEvent("PayCancelOrderForFD"))
                }
                finish()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
                finish()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }
        val observable = HttpMethodManger.getInstances().apiService.orderCancel(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * Back is consumed and shows the confirmation dialog, so this page never closes directly on
     * back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val i = Intent(Intent.ACTION_MAIN)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.addCategory(Intent.CATEGORY_HOME)
            showCancelPayDialog()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun finish() {
        super.finish()
        try {
            // Stops the countdown as soon as the page starts closing, so no further ticks run even
            // if onDestroy comes later.
            handler.removeCallbacks(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Also removed here for paths that destroy the activity without calling finish.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, OrderPrePayActivity::class.java)
                .putExtra("orderId", "")
        }

        /**
         * Each public entry point fixes buyType, which later chooses the dialog texts and success
         * events: 1 here, 2 for FD, 3 for Lawyer.
         */
        fun startActivityForStore(context: Context, orderId: String) {
            startActivity(context, orderId, 1)
        }

        fun startActivityForFD(context: Context, orderId: String) {
            startActivity(context, orderId, 2)
        }

        fun startActivityForLawyer(context: Context, orderId: String) {
            startActivity(context, orderId, 3)
        }

        /**
         * Puts orderId and buyType into the intent that initView reads back.
         */
        private fun startActivity(context: Context, orderId: String, buyType: Int) {
            val intent = Intent(context, OrderPrePayActivity::class.java)
            intent.putExtra("orderId", orderId)
                .putExtra("buyType", buyType)
            context.startActivity(intent)
        }
    }
}

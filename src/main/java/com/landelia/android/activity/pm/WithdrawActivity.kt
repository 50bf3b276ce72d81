/*
 * Submits an employee withdrawal to WeChat. initData reads the storeId extra, registers the WeChat
 * API and loads the withdrawal limits. That response fills enableMoneyInt, frequency, minAmount,
 * maxAmount and serviceRatio, and installs the submit button's listener. A TextWatcher on the
 * amount field checks each edit against those limits, restyles the button and hint, and keeps
 * price, price1 and price2 up to date. Tapping the button checks the amount again and sends a
 * WeChat SendAuth request. When a WXImpowerSuccess event arrives, its data goes out as the openId
 * with the three amounts, and on success WithdrawResActivity opens and this screen closes.
 */
package com.landelia.android.activity.pm

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.order.popup.MessagePopup
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.wxapi.WeiXinPayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Chmystore

/**
 * Every field below is written only on the main thread, by the text watcher, the info response or
 * the button handler, because the network callbacks are observed on the main thread.
 */
class WithdrawActivity : BaseActivity() {

    /**
     * Read from the "storeId" intent extra in initData, and 0 when that extra is missing; it is
     * sent with both the info request and the apply request.
     */
    private var storeId = 0

    /**
     * 可提现金额
     */
    private var enableMoneyInt = 0

    /**
     * 每日可提现次数
     */
    private var frequency = 0

    /**
     * 最大提现金额
     */
    private var maxAmount = 0

    /**
     * 最小提现金额
     */
    private var minAmount = 0

    /**
     * 入账金额
     */
    private var price1 = 0

    /**
     * 提现金额
     */
    private var price = 0

    /**
     * 手续费
     */
    private var price2 = 0

    /**
     * 提现比率
     */
    private var serviceRatio = -1

    /**
     * Stays null until initData creates it and registers it with WeiXinPayHelper.appId. The button
     * handler uses it to check that the WeChat app is installed and to send the auth request.
     */
    private var iwxapi: IWXAPI? = null

    companion object {
        /**
         * The store id travels as the "storeId" extra, which initData reads back.
         */
        fun startActivity(context: Context,storeId: Int) {
            context.startActivity(
                Intent(context, WithdrawActivity::class.java).putExtra(
                    "storeId",
                    storeId
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_withdraw)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "钱包"
        findViewById<TextView>(R.id.rightBt).text = "提现规则"
        findViewById<TextView>(R.id.rightBt).setTextColor(ContextCompat.getColor(this, R.color.black2))
        // The withdrawal rules popup is anchored to the same right-hand title button that shows
        // its label.
        findViewById<TextView>(R.id.rightBt).setOnClickListener { MessagePopup.show(findViewById<TextView>(R.id.rightBt)) }
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        Glide.with(findViewById<ImageView>(R.id.iv_wallet_out_bg)).load(R.mipmap.wallet_out_bg).into(findViewById<ImageView>(R.id.iv_wallet_out_bg))

        findViewById<EditText>(R.id.et_content_money).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Runs on every edit: price, price1 and price2 follow the last in-range amount typed
            // and go back to 0 when the field is emptied.
            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Empty, non-numeric or out-of-Int text fails to parse and leaves 0, so it takes
                // the same branch as an emptied field.
                var sumMoney = 0
                try {
                    sumMoney = Integer.parseInt(
                        findViewById<EditText>(R.id.et_content_money).text.toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                var drawable: Drawable? = null
                var color = 0
                // Zero, whether typed or left by a failed parse, restores the default hint and
                // clears the three amounts. The early return skips the shared button styling at
                // the end of the method.
                if (sumMoney == 0) {
                    findViewById<TextView>(R.id.tv_money_out_hint).text =
                        "可提现金额" + "¥" + CommonUtils.changeF2Y(enableMoneyInt) + "，每日只可提取" + frequency + "次"
                    findViewById<TextView>(R.id.tv_money_out_hint).setTextColor(
                        ContextCompat.getColor(context, R.color.gray2)
                    )
                    price = 0
                    price1 = 0
                    price2 = 0
                    // The button is set to the disabled style before returning.
                    findViewById<TextView>(R.id.tv_money_out_button).background =
                        ContextCompat.getDrawable(context, R.drawable.four_gray1_8)
                    findViewById<TextView>(R.id.tv_money_out_button).setTextColor(
                        ContextCompat.getColor(context, R.color.gray2)
                    )
                    return
                } else {
                    // The upper bound is the smaller of changeF2YInt(enableMoneyInt) and
                    // maxAmount. For example, if that call gives 300, maxAmount is 200 and
                    // minAmount is 10, then 150 passes and 250 fails. If minAmount exceeds the
                    // bound, no nonzero amount passes.
                    var maxInt: Int = CommonUtils.changeF2YInt(enableMoneyInt)
                    if (maxInt > maxAmount) {
                        maxInt = maxAmount
                    }
                    if (sumMoney in minAmount..maxInt) {
                        //可以提现
                        drawable =
                            ContextCompat.getDrawable(context, R.drawable.four_green3_6)!!
                        color = ContextCompat.getColor(context, R.color.white)

                        // Worked example: typing 50 gives price 5000. Then price2 is
                        // changeF2YInt(5000 * serviceRatio), and price1 is 5000 minus price2,
                        // which the hint shows as the credited amount.
                        price = sumMoney * 100

                        price2 = CommonUtils.changeF2YInt(price * serviceRatio)
                        price1 = price - price2
                        findViewById<TextView>(R.id.tv_money_out_hint).text =
                            "入账金额" + "¥" + CommonUtils.changeF2Y(
                                price1
                            ) + "，可提现金额" + "¥" + CommonUtils.changeF2Y(
                                enableMoneyInt
                            ) + "，每日只可提取" + frequency + "次"
                        findViewById<TextView>(R.id.tv_money_out_hint).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.gray2
                            )
                        )
                    } else {
                        //不可以提现
                        drawable = ContextCompat.getDrawable(
                            context,
                            R.drawable.four_gray1_8
                        )!!
                        color = ContextCompat.getColor(context, R.color.gray2)

                        // The hint quotes minAmount to maxAmount, not the bound derived from
                        // enableMoneyInt, so an amount below maxAmount can still land here. The
                        // price fields keep their previous values in this branch.
                        findViewById<TextView>(R.id.tv_money_out_hint).text =
                            "提现范围金额" + minAmount + " 元-" + maxAmount + " 元"
                        findViewById<TextView>(R.id.tv_money_out_hint).setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.red1
                            )
                        )
                    }
                }
                // Only the in-range and out-of-range branches reach this point, and each has set
                // both drawable and color.
                findViewById<TextView>(R.id.tv_money_out_button).background = drawable
                findViewById<TextView>(R.id.tv_money_out_button).setTextColor(color)
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
    }

    /**
     * Only the WXImpowerSuccess code is handled here, after the base implementation runs. The
     * event's data, converted with toString, becomes the openId of the apply request.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent != null && messageEvent.code == "WXImpowerSuccess") {
            //微信授权成功

            addemployeewithdrawapply(messageEvent.data.toString())
        }
    }

    override fun initData() {

        // The default of 0 applies when the activity was started without the extra.
        storeId  = intent.getIntExtra("storeId",0)

        // registerApp has to run before the button handler's sendReq, and both use the same appId.
        iwxapi = WXAPIFactory.createWXAPI(
            this,
            WeiXinPayHelper.appId,
            false
        )
        iwxapi?.registerApp(WeiXinPayHelper.appId)
        // Loading the info is what installs the submit listener, so the button does nothing until
        // a successful response arrives.
        employeewithdrawapplyshowinfo()
    }

    /**
     * 获取提现信息
     */
    private fun employeewithdrawapplyshowinfo() {
        // The request message is serialized with toByteArray and posted as an
        // application/octet-stream body.
        val request: Chmystore.EmployeeWithdrawApplyShowInfoRequest =
            Chmystore.EmployeeWithdrawApplyShowInfoRequest.newBuilder()
                .setAccountId(UserTokenManager.getAccountMessage()?.accountId)
                .setStoreId(storeId)
                .build()

        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        // The call runs on the IO scheduler and the callbacks run on the main thread, so onNext
        // can update views directly.
        HttpMethodManger.getInstances().apiService.employeewithdrawapplyshowinfo(
            requestBody
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                ResultCallbackListener<Chmystore.EmployeeWithdrawApplyShowInfoResponse>() {
                override fun onSubscribe(d: Disposable) {

                }

                // On failure the limits keep their defaults and no submit listener is installed.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onNext(response: Chmystore.EmployeeWithdrawApplyShowInfoResponse) {
                    // When HttpResultCallback.onNext returns false, handling stops, so the limit
                    // fields and the button listener are set only on success.
                    if (!HttpResultCallback.onNext(
                            response.base.errCode,
                            response.base.errMsg
                        )
                    ) {
                        return
                    }
                    //可提现比例
                    serviceRatio = response.data.serviceRatio
                    //可提现金额
                    val enableMoney = response.data.enableWithdraw
                    // The hint, the text watcher and the click handler all read this Int copy
                    // rather than the response value.
                    enableMoneyInt = enableMoney.toInt()
                    //每日可提现次数
                    frequency = response.data.frequency

                    maxAmount = response.data.maxAmount
                    minAmount = response.data.minAmount

                    // The text watcher writes this same default text whenever the amount field is
                    // emptied.
                    findViewById<TextView>(R.id.tv_money_out_hint).text =
                        "可提现金额" + "¥" + CommonUtils.changeF2Y(enableMoneyInt) + "，每日只可提取" + frequency + "次"

                    // Each successful info response sets a new listener, which replaces any
                    // earlier one.
                    findViewById<TextView>(R.id.tv_money_out_button).setOnClickListener {
                        // -1 is the field's initial value, and the handler stops with an error
                        // toast while serviceRatio still holds it.
                        if (serviceRatio == -1) {
                            ToastManager.imageToastError("提现比例错误")
                            return@setOnClickListener
                        }

                        // A failed parse leaves 0, which falls outside the range whenever
                        // minAmount is above 0.
                        var sumMoney = 0
                        try {
                            sumMoney = Integer.parseInt(
                                findViewById<EditText>(R.id.et_content_money).text.toString()
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Repeats the range check from onTextChanged. price fields are
                        // recomputed here, so the values sent match the current amount.
                        var maxInt = CommonUtils.changeF2YInt(enableMoneyInt)
                        if (maxInt > maxAmount) {
                            maxInt = maxAmount
                        }
                        if (sumMoney in minAmount..maxInt) {
                            //可以提现
                            price = sumMoney * 100
                            price2 = CommonUtils.changeF2YInt(price * serviceRatio)
                            price1 = price - price2
                            if (iwxapi != null && !iwxapi!!.isWXAppInstalled) {
                                ToastManager.imageToastError("您的设备未安装微信客户端")
                            } else {
                                val req =
                                    SendAuth.Req()
                                req.scope =
                                    "snsapi_userinfo" // snsapi_userinfo (用于获取用户信息) | snsapi_base (静默登录,用于获取openid)
                                req.state = "wechat_sdk_demo_test"
                                // No withdrawal is sent to the server here. The apply request
                                // waits for the WXImpowerSuccess event handled in
                                // onEventRefreshData, which then reads price, price1 and price2 as
                                // this handler left them.
                                iwxapi?.sendReq(req)
                            }
                        } else {
                            //不可以提现
                            ToastManager.imageToastError("请输入正确的提现金额")
                        }
                    }
                }

                override fun onComplete() {

                }
            })
    }


    /**
     *  添加 员工提现申请
     */
    private fun addemployeewithdrawapply(openId: String) {
        // All three amounts come from the last range check passed in the button handler.
        val request: Chmystore.AddEmployeeWithdrawApplyRequest =
            Chmystore.AddEmployeeWithdrawApplyRequest.newBuilder()
                .setAccountId(UserTokenManager.getAccountMessage()?.accountId.toString())
                .setOpenId(openId)
                .setStoreId(storeId)
                .setAmount(CommonUtils.changeF2Y(price))
                .setPayAmount(CommonUtils.changeF2Y(price1))
                .setServiceCharge(CommonUtils.changeF2Y(price2))
                .setWechatUserName("")
                .build()

        // This request uses the same byte-body transport and thread setup as the info request.
        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        HttpMethodManger.getInstances().apiService.addemployeewithdrawapply(
            requestBody
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                ResultCallbackListener<Chmystore.AddEmployeeWithdrawApplyResponse>() {
                override fun onSubscribe(d: Disposable) {
                    // The loading dialog stays up from subscription until onNext or onError
                    // dismisses it.
                    loadingDialog.show()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onNext(response: Chmystore.AddEmployeeWithdrawApplyResponse) {
                    // The dialog is dismissed before the error check, so it closes on both a
                    // server error and success.
                    loadingDialog.dismiss()
                    if (!HttpResultCallback.onNext(
                            response.base.errCode,
                            response.base.errMsg
                        )
                    ) {
                        return
                    }

                    // On success the result screen opens, and finish removes this form from the
                    // back stack.
                    WithdrawResActivity.startActivity(
                        activity
                    )
                    finish()

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * This is empty because the back and rules buttons are wired in initView and the submit button
     * in the info response.
     */
    override fun initClick() {
    }
}

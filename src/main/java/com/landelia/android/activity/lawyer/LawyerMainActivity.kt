/*
 * Shows the lawyer consultation screen and picks which consult button and price to show from the
 * user's law rights. initData, and any MessageEvent with code "RefreshVip", request the rights.
 * onSubscribe hides all three consult buttons, then onNext shows one of them and stores the charge
 * in priceInt, which bt1's click handler reads when tapped. onResume separately fetches the
 * service-order count and the unread-reply count. Both requests send an empty protobuf message as
 * an octet-stream body and deliver their results on the main thread.
 */
package com.landelia.android.activity.lawyer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.landelia.android.R
import com.landelia.android.activity.vip.VipDetailsActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_lawyer_main.*
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Law

class LawyerMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this) //设置状态栏全透明
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_lawyer_main)
    }

    override fun initView() {

    }

    override fun initData() {
        getuserlawrights()
    }

    /**
     * Only the "RefreshVip" code triggers a reload of the rights; other events are handled by the
     * base class alone.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "RefreshVip")
            getuserlawrights()
    }

    /**
     * Runs every time the screen returns to the foreground, so the order count and unread badge
     * are fetched again each time, not just once in initData.
     */
    override fun onResume() {
        super.onResume()
        getlawserverbillcount()
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        // priceInt is read at tap time, so the order screen gets whatever value the latest rights
        // response set.
        bt1.setOnClickListener {
            LawyeCreateMonadActivity.Start(this.context, priceInt)
        }
        // bt2 and bt3 reuse bt1's handler through performClick, so every consult button opens the
        // order screen with the same priceInt.
        bt3.setOnClickListener {
            bt1.performClick()
        }
        bt2.setOnClickListener {
            bt1.performClick()
        }
        serviceTicketBt.setOnClickListener {
            LawyerServiceTicketActivity.Start(this.context)
        }
        rightBt.setOnClickListener {
            LawyerServiceTicketActivity.Start(this.context)
        }
    }

    /**
     * Charge handed to the order screen; it starts at 0 and each branch of the rights response
     * overwrites it.
     */
    private var priceInt = 0
    private fun getuserlawrights() {
        // The request message has no fields set; its serialized bytes become the raw request body.
        val serviceRequest = Law.GetUserLawRightsReq.newBuilder().build()
        val arileRequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            serviceRequest.toByteArray()
        )
        val subscriber = object : ResultCallbackListener<Law.GetUserLawRightsResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Law.GetUserLawRightsResp) {
                // When HttpResultCallback.onNext returns false for the base error code and
                // message, the response is dropped and the buttons stay hidden as onSubscribe left
                // them.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg))
                    return
                // A free consultation skips every member and discount check and shows bt2 at price
                // 0.
                if (t.consultPrice == 0) {
                    //该咨询不收费
                    bt2.visibility = View.VISIBLE
                    priceInt = 0
                } else {
                    //该咨询收费
                    if (t.isMember) {
                        //是会员
                        if (t.lawRemainCount > 0) {
                            //是会员有免费次数
                            bt2.visibility = View.VISIBLE
                            bt2Text.text = "发起免费咨询(${t.lawRemainCount})"
                            priceInt = 0
                        } else {
                            if (t.discountPrecent > 0) {
                                //是会员有优惠价格
                                bt3.visibility = View.VISIBLE
                                bt3PriceTitleText.text = "会员咨询"
                                bt3Discounts.visibility = View.VISIBLE
                                // The member pays the consult price minus the amount changeF2YInt
                                // derives from consultPrice * discountPrecent; if that amount were
                                // 300 for a consultPrice of 2000, priceInt would be 1700 and 300
                                // is shown as the saving.
                                val disCountPrice =
                                    CommonUtils.changeF2YInt(t.consultPrice * t.discountPrecent)
                                priceInt = t.consultPrice - disCountPrice
                                bt3Price.text = CommonUtils.getPriceStyle5(
                                    CommonUtils.changeF2Y(priceInt)
                                )
                                bt3Discounts.text =
                                    "以优惠：¥ ${CommonUtils.changeF2Y(disCountPrice)}"
                                bt3Text.text = "会员咨询"
                            } else {
                                //是会员没有优惠价格
                                bt3.visibility = View.VISIBLE
                                bt3PriceTitleText.text = "咨询价格"
                                bt3Discounts.visibility = View.GONE
                                priceInt = t.consultPrice
                                bt3Price.text = CommonUtils.getPriceStyle5(
                                    CommonUtils.changeF2Y(priceInt)
                                )
                                bt3Text.text = "发起咨询"
                            }
                        }
                    } else {
                        //不是会员
                        if (t.lawRemainCount > 0) {
                            //不是会员有剩余次数
                            bt1.visibility = View.VISIBLE
                            priceInt = t.consultPrice
                            priceText.text = CommonUtils.changeF2Y(t.consultPrice)
                            vipText1.text = "VIP免费咨询"
                            openVipBt.setOnClickListener {
                                VipDetailsActivity.Start(context)
                            }
                        } else {
                            if (t.discountPrecent > 0) {
                                //不是会员有优惠价格
                                bt1.visibility = View.VISIBLE
                                // For a non-member, vipPrice is only displayed as the VIP rate;
                                // priceInt keeps the full consultPrice.
                                val discountPrice =
                                    CommonUtils.changeF2YInt(t.consultPrice * t.discountPrecent)
                                val vipPrice = t.consultPrice - discountPrice
                                priceInt = t.consultPrice
                                priceText.text = CommonUtils.changeF2Y(t.consultPrice)
                                vipText1.text = "VIP￥${CommonUtils.changeF2Y(vipPrice)}/次"
                                openVipBt.setOnClickListener {
                                    VipDetailsActivity.Start(context)
                                }
                            } else {
                                //不是会员没有优惠价格
                                bt3.visibility = View.VISIBLE
                                bt3PriceTitleText.text = "咨询价格"
                                priceInt = t.consultPrice
                                bt3Discounts.visibility = View.GONE
                                bt3Price.text = CommonUtils.getPriceStyle5(
                                    CommonUtils.changeF2Y(priceInt)
                                )
                                bt3Text.text = "发起咨询"
                            }
                        }
                    }
                }
            }

            // All three buttons are hidden before each request so that, on a refresh, a button
            // chosen by an earlier response does not stay visible next to the new one.
            override fun onSubscribe(d: Disposable) {
                bt1.visibility = View.GONE
                bt2.visibility = View.GONE
                bt3.visibility = View.GONE
            }

            override fun onComplete() {}
        }

        // Work runs on the io scheduler and results are observed on the main thread, so onNext can
        // update views directly; HttpMethodManger.start attaches the subscriber.
        HttpMethodManger.getInstances()
            .apiService.getuserlawrights(arileRequestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .apply { HttpMethodManger.getInstances().start(this, subscriber) }
    }

    private fun getlawserverbillcount() {
        val serviceRequest = Law.GetLawServerBillCountReq.newBuilder().build()
        val arileRequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            serviceRequest.toByteArray()
        )
        val subscriber = object : ResultCallbackListener<Law.GetLawServerBillCountResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Law.GetLawServerBillCountResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                // A total of zero shows the bare label without a count in brackets.
                if (t.total > 0) {
                    rightBt.text = "服务单(${t.total})"
                } else {
                    rightBt.text = "服务单"
                }
                // The unread count text is set even when it is zero; the button's visibility
                // decides whether it is seen.
                unreadTexts.text = t.noReadReplyTotal.toString()
                if (t.noReadReplyTotal > 0) {
                    serviceTicketBt.visibility = View.VISIBLE
                } else {
                    serviceTicketBt.visibility = View.GONE
                }
            }

            override fun onSubscribe(d: Disposable) {}

            override fun onComplete() {}
        }

        HttpMethodManger.getInstances()
            .apiService.getlawserverbillcount(arileRequestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .apply { HttpMethodManger.getInstances().start(this, subscriber) }
    }

    companion object {
        fun Start(activity: Context?) {
            // A null context returns here before any Intent is created, so nothing is started.
            val intent = Intent(activity ?: return, LawyerMainActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}

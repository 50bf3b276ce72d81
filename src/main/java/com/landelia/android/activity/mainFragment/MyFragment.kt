/*
 * Builds the "me" tab: it inflates the layout into `view`, which every lookup below reads, and
 * fills it from two sources. User profile and membership data arrive as a `MessageEvent` and are
 * drawn by `bindUserData`; `initData` and the "RefreshHomeVipData" event only ask
 * `UpdateUserMessageManager` to fetch them. On every resume `getcentrepage` posts a protobuf
 * request whose response `setMeCountText` turns into counters, order badges and the store entry.
 * `initClick` routes each row and counter to its activity, or to the service dialog created in
 * `initView`.
 */
package com.landelia.android.activity.mainFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.lawyer.LawyerMainActivity
import com.landelia.android.activity.lookPlyModel.ThreeDimensionalModelSeeActivity
import com.landelia.android.activity.me.MyAttentionActivity
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.me.MyCollectActivity
import com.landelia.android.activity.me.MyConsultationListActivity
import com.landelia.android.activity.me.MyCouponActivity
import com.landelia.android.activity.me.MyModelReportActivity
import com.landelia.android.activity.me.MyOrderActivity
import com.landelia.android.activity.order.OrderARListActivity
import com.landelia.android.activity.pm.StoresActivity
import com.landelia.android.activity.setting.FeedbackActivity
import com.landelia.android.activity.setting.SettingActivity
import com.landelia.android.activity.setting.dialog.ExclusiveServiceDialog
import com.landelia.android.activity.storeEvaluate.StoreEvaluateListActivity
import com.landelia.android.activity.vip.VipDetailsActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.UpdateUserMessageManager
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer

class MyFragment : BaseFragment() {

    /**
     * Created in `initView` and only shown by the `bt3` row; while it is still null that click
     * does nothing because of the safe call.
     */
    var exclusiveServiceDialog: ExclusiveServiceDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The result is kept in `view` as well as returned, so the `findViewById` calls in the
        // other methods search this layout.
        view = layoutInflater.inflate(R.layout.fragment_my, null)
        return view
    }

    override fun initView() {
        exclusiveServiceDialog = ExclusiveServiceDialog(requireActivity())
        exclusiveServiceDialog?.init()
    }

    override fun initData() {
        // Only starts a fetch; the profile is drawn when a "RefreshUserMessage" event later
        // reaches `onEventRefreshData`.
        UpdateUserMessageManager().getUserMessage(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, not once, so counts changed on the opened screens (orders, coupons,
        // follows) show when the user returns.
        getcentrepage()
    }

    override fun onEventRefreshData(event: MessageEvent?) {
        super.onEventRefreshData(event)
        // A null event or an unknown code matches no branch and is ignored.
        when (event?.code) {
            "RefreshUserMessage" -> {
                // The event data must be a `Customer.CustomerInfo`; any other type makes this cast
                // throw.
                bindUserData(event.data as Customer.CustomerInfo)
            }
            "RefreshHomeVipData" -> {
                // Does not read the event data; it re-requests the user, whose result comes back
                // through the branch above.
                UpdateUserMessageManager().getUserMessage(true)
            }
        }
    }

    private fun bindUserData(model: Customer.CustomerInfo) {
        // The avatar URL is the file server base, a slash, then `headImg`.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.headImg, view?.findViewById(R.id.meUserPhoto))
        view?.findViewById<TextView>(R.id.meUserName)?.text = model.name
        // Level 0 means no membership, so only the time hint is hidden and the icons keep their
        // layout defaults.
        if (model.memberLeve == 0) {
            view!!.findViewById<TextView>(R.id.vipTimeText).visibility = View.GONE
        } else {
            // Levels 1 to 3 each pick a matching small icon and text icon; any other nonzero level
            // keeps the current icons but still runs the expiry logic below.
            if (model.memberLeve == 1) {
                view!!.findViewById<ImageView>(R.id.vipSmallIcon).setImageResource(R.mipmap.vip_s_icon1_1)
                view!!.findViewById<ImageView>(R.id.vipTextIcon).setImageResource(R.mipmap.vip_font_1_1)
            }
            if (model.memberLeve == 2) {
                view!!.findViewById<ImageView>(R.id.vipSmallIcon).setImageResource(R.mipmap.vip_s_icon2_1)
                view!!.findViewById<ImageView>(R.id.vipTextIcon).setImageResource(R.mipmap.vip_font_2_1)
            }
            if (model.memberLeve == 3) {
                view!!.findViewById<ImageView>(R.id.vipSmallIcon).setImageResource(R.mipmap.vip_s_icon3_1)
                view!!.findViewById<ImageView>(R.id.vipTextIcon).setImageResource(R.mipmap.vip_font_3_1)
            }
            // The expiry time string is parsed to a date, and `getDatePoor` compares it with now.
            val expired = CommonUtils.getTimeDate(model.memberExpiredTime)
            val datePoor = CommonUtils.getDatePoor(expired.time)
            // A positive first element shows the expiry date followed by "到期" (expires) with the
            // hint hidden; otherwise the hint is shown and the text becomes "立即续费" (renew now).
            if (datePoor[0] > 0) {
                view!!.findViewById<TextView>(R.id.vipTimeText).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.vipText).text = CommonUtils.getTime(expired) + "到期"
            } else {
                view!!.findViewById<TextView>(R.id.vipTimeText).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.vipText).text = "立即续费"
            }
        }
    }

    /**
     * Most rows use `NoMultipleClickListener` so rapid taps open one screen; `bt5`, `bt6`,
     * `vipView` and `bt8` use plain listeners.
     */
    override fun initClick() {
        // Avatar and name both open the user's own centre page.
        view?.findViewById<QMUIRadiusImageView>(R.id.meUserPhoto)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyCenterHomeActivity.StartForMe(activity)
            }
        })
        view?.findViewById<TextView>(R.id.meUserName)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyCenterHomeActivity.StartForMe(activity)
            }
        })
        view?.findViewById<ImageView>(R.id.settingBt)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                SettingActivity.Start(activity)
            }
        })
        view?.findViewById<LinearLayout>(R.id.attentionButton)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyAttentionActivity.Start(context as Context)
            }
        })
        view?.findViewById<LinearLayout>(R.id.collectButton)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyCollectActivity.Start(activity)
            }
        })
        view?.findViewById<LinearLayout>(R.id.discountButton)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyCouponActivity.Start(activity)
            }
        })
        // The all-orders row passes no filter, while the two buttons below pass 1 (waiting to pay)
        // and 2 (waiting to use).
        view?.findViewById<RelativeLayout>(R.id.meAllOrderBt)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyOrderActivity.Start(activity)
            }
        })
        view?.findViewById<LinearLayout>(R.id.orderNotUseButton)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyOrderActivity.Start(activity, 2)
            }
        })
        view?.findViewById<LinearLayout>(R.id.orderNotPayButton)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyOrderActivity.Start(activity, 1)
            }
        })
        view?.findViewById<LinearLayout>(R.id.orderNotEvaluateButton)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                StoreEvaluateListActivity.StartForHome(activity)
            }
        })
        view?.findViewById<LinearLayout>(R.id.orderRefundButton)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                // `context!!` throws if the fragment is no longer attached when the click fires.
                OrderARListActivity.startActivity(context!!)
            }
        })
        view?.findViewById<RelativeLayout>(R.id.bt1)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                MyConsultationListActivity.Start(activity)
            }
        })
        view?.findViewById<RelativeLayout>(R.id.bt2)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                ThreeDimensionalModelSeeActivity.Start(activity)
            }
        })
        view?.findViewById<RelativeLayout>(R.id.bt3)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                exclusiveServiceDialog?.show()
            }
        })
        view?.findViewById<RelativeLayout>(R.id.bt4)?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                FeedbackActivity.Start(activity)
            }
        })
        // Visible only when the centre-page response reports a store; see `setMeCountText`.
        view?.findViewById<RelativeLayout>(R.id.bt5)?.setOnClickListener {
            StoresActivity.startActivity(activity)
        }
        view?.findViewById<RelativeLayout>(R.id.bt6)?.setOnClickListener {
            MyModelReportActivity.Start(context!!)
        }
        // Unlike the rows above, `view!!` here throws instead of skipping when the layout is
        // missing.
        view!!.findViewById<RelativeLayout>(R.id.vipView).setOnClickListener {
            VipDetailsActivity.Start(context)
        }
        view!!.findViewById<RelativeLayout>(R.id.bt8).setOnClickListener {
            LawyerMainActivity.Start(context)
        }
    }

    /**
     * Fills the follow, collect and coupon counters as plain numbers, then three order badges and
     * the store row.
     */
    private fun setMeCountText(data: Customer.GetCentrePageResp) {
        val model = data.data
        view?.findViewById<TextView>(R.id.attentionText)?.text = model.attentionNum.toString()
        view?.findViewById<TextView>(R.id.collectText)?.text = model.collectNum.toString()
        view?.findViewById<TextView>(R.id.discountText)?.text = model.couponNum.toString()
        // Each badge shows its number only when positive; zero or a negative value clears it and
        // uses INVISIBLE, not GONE, so the row layout keeps its space. For example `waitPayOrder =
        // 3` shows "3", and 0 leaves an empty hidden badge.
        if (model.waitUseOrder > 0) {
            view?.findViewById<TextView>(R.id.orderNotUseText)?.text = model.waitUseOrder.toString()
            view?.findViewById<TextView>(R.id.orderNotUseText)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.orderNotUseText)?.text = ""
            view?.findViewById<TextView>(R.id.orderNotUseText)?.visibility = View.INVISIBLE
        }
        if (model.waitPayOrder > 0) {
            view?.findViewById<TextView>(R.id.orderNotPayText)?.text = model.waitPayOrder.toString()
            view?.findViewById<TextView>(R.id.orderNotPayText)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.orderNotPayText)?.text = ""
            view?.findViewById<TextView>(R.id.orderNotPayText)?.visibility = View.INVISIBLE
        }
        if (model.waitCommentOrder > 0) {
            view?.findViewById<TextView>(R.id.orderNotEvaluateText)?.text = model.waitCommentOrder.toString()
            view?.findViewById<TextView>(R.id.orderNotEvaluateText)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.orderNotEvaluateText)?.text = ""
            view?.findViewById<TextView>(R.id.orderNotEvaluateText)?.visibility = View.INVISIBLE
        }
        // The store row and its divider line are toggled together, with GONE, so no stray
        // separator is left when there is no store.
        if (data.haveStore) {
            view!!.findViewById<RelativeLayout>(R.id.bt5).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.bt5LineView).visibility = View.VISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.bt5).visibility = View.GONE
            view!!.findViewById<View>(R.id.bt5LineView).visibility = View.GONE
        }
    }

    /**
     * Sends an empty `GetCentrePageReq` and, on a successful reply, passes it to `setMeCountText`.
     */
    private fun getcentrepage() {
        val req = Customer.GetCentrePageReq.newBuilder().build()
        // The request is the protobuf bytes sent as a raw octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        // Network work runs on the IO scheduler, and results are delivered on the main thread,
        // which the view updates in `setMeCountText` need.
        val observable = HttpMethodManger.getInstances().apiService.getcentrepage(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val listener = object : ResultCallbackListener<Customer.GetCentrePageResp>() {
            override fun onError(e: Throwable) {
                // Transport failures go to the shared handler, and the counters keep their
                // previous values.
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Customer.GetCentrePageResp) {
                // The shared handler judges the server's error code and message; when it returns
                // false the response is dropped and the screen is left as it was.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                setMeCountText(t)
            }

            override fun onComplete() {}
        }
        // The request starts only when `start` is called with the observable and this listener.
        HttpMethodManger.getInstances().start(observable, listener)
    }
}

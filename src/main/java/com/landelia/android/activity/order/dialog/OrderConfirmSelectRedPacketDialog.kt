/*
 * Shows a bottom sheet of coupons that can be used for the given kind ids, fetched from the server
 * each time it opens. init() builds and sizes the window, and initView() creates the loading
 * dialog, the adapter and the listeners. show() opens the sheet, stores the caller's current
 * coupon and total price, then sends a protobuf request. The response fills the adapter with the
 * coupons and those two stored values, and it toggles the empty-list hint. A coupon pick in the
 * adapter closes the sheet and passes the coupon, possibly null, to the caller. Any dismissal
 * stops the adapter's timer. init() must run before show().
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
import com.landelia.android.activity.order.adapter.OrderConfirmSelectRedPacketAdapter
import com.landelia.android.activity.store.dialog.DiscountsHintDialog
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.LoadingForCommonDialog
import com.landelia.android.view.XCRecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Coupon
import wellalia.Coupon.GetCanUseCouponForKindIdUserIdResp
import wellalia.Coupon.UserCoupon

class OrderConfirmSelectRedPacketDialog(val activity: Activity) {

    var layoutInflater = LayoutInflater.from(activity)
    var orderConfirmSelectRedPacketDialogCallback: OrderConfirmSelectRedPacketDialogCallback? = null


    var view: View? = null
    var dialog: Dialog? = null



    private var closeBt: ImageView? = null
    private var recyclerView: XCRecyclerView? = null
    private var redPacketAdapter: OrderConfirmSelectRedPacketAdapter? = null
    private var hintText: TextView? = null

    /**
     * The coupon the caller currently has applied. show() sets it and the response handler passes
     * it on to the adapter.
     */
    private var selectModel: UserCoupon? = null
    /**
     * The price passed in by the latest show(); it reaches the adapter together with the coupon
     * list.
     */
    private var totalPriceInt: Int = 0

    fun init() {
        dialog = Dialog(activity,R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_order_confirm_select_red_packet_layout,null)

        dialog?.setContentView(view!!)
        val dialogWindow = dialog?.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        dialogWindow.attributes = lp
        initView()
    }

    fun initView() {
        loadingDialog = LoadingForCommonDialog(activity)
        loadingDialog?.init()
        closeBt = view?.findViewById(R.id.closeBt)
        recyclerView = view?.findViewById(R.id.recyclerView)
        hintText = view?.findViewById(R.id.hintText)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        redPacketAdapter = OrderConfirmSelectRedPacketAdapter(activity)
        recyclerView?.adapter = redPacketAdapter
        initClick()
    }

    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }

        // This listener runs on every way the sheet closes, including the close button and a
        // coupon pick, so the adapter's timer is always stopped.
        dialog?.setOnDismissListener {
            redPacketAdapter?.stopTime()
        }

        redPacketAdapter?.orderConfirmSelectRedPacketAdapterCallback = object : OrderConfirmSelectRedPacketAdapter.OrderConfirmSelectRedPacketAdapterCallback {
            override fun onClickCallback(model: UserCoupon?) {
                // The sheet closes before the caller is told; the model is passed through as is,
                // even when null.
                dismiss()
                orderConfirmSelectRedPacketDialogCallback?.onClickCallback(model)
            }

            override fun onRedPacketHintDialog(model: UserCoupon) {
                // The hint dialog is created once on first use and reused. Its content is replaced
                // with the tapped coupon's instruction and kind infos on each call.
                if (hintDialog == null) {
                    hintDialog = DiscountsHintDialog(activity)
                    hintDialog?.init()
                }
                hintDialog?.setData(
                    model.instruction,
                    model.kindInfosList
                )
                hintDialog?.show()
            }
        }
    }
    private var hintDialog: DiscountsHintDialog? = null

    /**
     * The request is sent even when the activity is finishing and the sheet was not shown.
     */
    fun show(kindId: MutableList<Int>, selectModel: UserCoupon?, totalPriceInt: Int) {
        if (!activity.isFinishing) {
            dialog?.show()
        }
        // These are stored before the request because onNext reads them when the response arrives,
        // which is after this method returns.
        this.totalPriceInt = totalPriceInt
        this.selectModel = selectModel
        GetCanUseCouponForKindIdUserIdReq(kindId)
    }


    private var loadingDialog: LoadingForCommonDialog? = null

    private fun GetCanUseCouponForKindIdUserIdReq(kindId: MutableList<Int>) {

        // The kind ids are packed into a protobuf message and sent as raw bytes with an
        // octet-stream body.
        val build = Coupon.GetCanUseCouponForKindIdUserIdReq.newBuilder()
            .addAllKindId(kindId)
            .build()
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            build.toByteArray()
        )

        // The call runs on the io scheduler and delivers on the main thread, so onNext can change
        // views directly.
        val observable = HttpMethodManger.getInstances().getApiService().getCanUseCouponForKindIdUserId(
            requestBody
        ).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<GetCanUseCouponForKindIdUserIdResp>() {
            override fun onSubscribe(d: Disposable) {
                // The loading dialog appears on subscribe and is hidden in onError or onComplete.
                loadingDialog?.show()
            }
            override fun onNext(getCanUseCouponForKindIdUserIdResp: GetCanUseCouponForKindIdUserIdResp) {
                val code = getCanUseCouponForKindIdUserIdResp.base.errCode
                val msg = getCanUseCouponForKindIdUserIdResp.base.errMsg
                // When this check returns false, the handler stops and leaves the list and hint as
                // they were.
                if (!HttpResultCallback.onNext(code, msg)) {
                    return
                }
                // An empty result shows the hint text, and the empty list is still handed to the
                // adapter below.
                if (getCanUseCouponForKindIdUserIdResp.dataList.size == 0) {
                    hintText?.visibility = View.VISIBLE
                } else {
                    hintText?.visibility = View.GONE
                }

                // The stored coupon and price used here are the ones from the most recent show().
                redPacketAdapter?.setData(
                    getCanUseCouponForKindIdUserIdResp.dataList,
                    selectModel,
                    totalPriceInt
                )
            }
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // The stream ends with either an error or a completion, so both paths hide the
                // loading dialog.
                loadingDialog?.dismiss()
            }
            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        })
    }



    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }

    /**
     * Gets the coupon picked in the adapter; it may be null.
     */
    interface OrderConfirmSelectRedPacketDialogCallback{
        fun onClickCallback(model: UserCoupon?)
    }
}

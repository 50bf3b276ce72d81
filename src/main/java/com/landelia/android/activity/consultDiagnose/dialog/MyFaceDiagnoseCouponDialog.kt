/*
 * Shows a bottom sheet that lists the user's diagnose coupons, fetched from the server each time
 * it opens, and reports which coupon was picked. init builds the dialog, sizes its window and
 * calls initView, which wires the close button, the list and the adapter callbacks. init must run
 * before show, because show, setData and the response handler only act on the dialog and adapter
 * once they exist. show stores the current selection and total price, then usercouponlist requests
 * the coupons and hands them to the adapter together with those stored values. Picking a coupon
 * closes the sheet and forwards the coupon to myFaceDiagnoseCouponDialogCallback.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.activity.order.adapter.OrderConfirmSelectRedPacketAdapter
import com.landelia.android.activity.store.dialog.DiscountsHintDialog
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Coupon.UserCoupon
import wellalia.Diagnose.UserDIagnoseCouponListReq
import wellalia.Diagnose.UserDIagnoseCouponListResp

class MyFaceDiagnoseCouponDialog(val activity: Activity) {
    var dialog: Dialog? = null
    var layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    var view: View? = null
    var dialogWindow: Window? = null
    var recyclerView: RecyclerView? = null
    var myFaceDiagnoseCouponAdapter: OrderConfirmSelectRedPacketAdapter? = null
    private var hintDialog: DiscountsHintDialog? = null
    var myFaceDiagnoseCouponDialogCallback: MyFaceDiagnoseCouponDialogCallback? = null
    private var selectModel: UserCoupon? = null
    /**
     * Total price passed in by show and forwarded to the adapter with every list; it stays 0 until
     * show is called.
     */
    private var totalPriceInt = 0
    var hintText: TextView? = null

    interface MyFaceDiagnoseCouponDialogCallback {
        fun onClickCallback(model: UserCoupon?)
    }

    fun init() {
        dialog = Dialog(activity, com.landelia.android.R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(com.landelia.android.R.layout.dialog_my_face_diagnose_coupon, null)
        dialog!!.setContentView(view!!)
        // Whenever the sheet closes, by the close button, a coupon pick or the system, the
        // adapter's stopTime runs.
        dialog!!.setOnDismissListener {
            if (myFaceDiagnoseCouponAdapter != null) {
                myFaceDiagnoseCouponAdapter!!.stopTime()
            }
        }
        // If the dialog has no window, setup stops here and initView never runs, so the close
        // button and the list stay unbound.
        dialogWindow = dialog!!.window ?: return
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        // Integer division happens first, so a 2000 px screen gives 2000 / 3 = 666, then 666 * 2 =
        // 1332 px.
        lp?.height = QMUIDisplayHelper.getScreenHeight(activity) / 3 * 2
        dialogWindow?.attributes = lp
        initView()
    }

    fun initView() {
        view?.findViewById<ImageView>(com.landelia.android.R.id.dialogFaceDiagnoseCouponCloseIV)?.setOnClickListener {
            dismiss()
        }
        view?.findViewById<TextView>(com.landelia.android.R.id.titleTV)
        recyclerView = view?.findViewById<RecyclerView>(com.landelia.android.R.id.dialogFaceDiagnoseCouponRV)
        hintText = view?.findViewById(com.landelia.android.R.id.hintTV)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        myFaceDiagnoseCouponAdapter = OrderConfirmSelectRedPacketAdapter(activity)
        recyclerView?.adapter = myFaceDiagnoseCouponAdapter

        myFaceDiagnoseCouponAdapter!!.orderConfirmSelectRedPacketAdapterCallback = object: OrderConfirmSelectRedPacketAdapter.OrderConfirmSelectRedPacketAdapterCallback{
            override fun onClickCallback(model: UserCoupon?) {
                // The sheet is dismissed before the callback runs, so the receiver gets the chosen
                // coupon, possibly null, after the sheet has closed.
                dismiss()
                if (myFaceDiagnoseCouponDialogCallback != null) {
                    myFaceDiagnoseCouponDialogCallback!!.onClickCallback(model)
                }
            }

            override fun onRedPacketHintDialog(model: UserCoupon) {
                // The hint dialog is created and initialised only once, then reused; its content
                // is replaced on every request.
                if (hintDialog == null) {
                    hintDialog = DiscountsHintDialog(activity)
                    hintDialog!!.init()
                }
                if (hintDialog != null) {
                    hintDialog!!.setData(model.instruction, model.kindInfosList)
                }
                hintDialog?.show()
            }
        }
    }

    /**
     * The call is ignored while the activity is finishing, so no request is sent then.
     */
    fun show(selectModel: UserCoupon?, totalPriceInt: Int) {
        if (activity.isFinishing) {
            return
        }
        dialog?.show()
        // These values are stored before the request starts, so the asynchronous reply always uses
        // the selection and price from this show call.
        this.totalPriceInt = totalPriceInt
        this.selectModel = selectModel
        usercouponlist()
    }

    /**
     * Refills the list with the caller's coupons, using the selection and price stored by the
     * latest show call.
     */
    fun setData(list: MutableList<UserCoupon>) {
        if (myFaceDiagnoseCouponAdapter != null) {
            myFaceDiagnoseCouponAdapter!!.setData(list, selectModel, totalPriceInt)
        }
    }

    fun dismiss() {
        if (activity.isFinishing) {
            return
        }
        dialog?.dismiss()
    }

    /**
     * 获取用户优惠券
     */
    private fun usercouponlist() {
        // The request carries no fields; it is serialised with toByteArray and sent as a raw
        // octet-stream body.
        val req = UserDIagnoseCouponListReq.newBuilder().build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val subscriber: ResultCallbackListener<UserDIagnoseCouponListResp> = object : ResultCallbackListener<UserDIagnoseCouponListResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: UserDIagnoseCouponListResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // When HttpResultCallback.onNext returns false for the reply's error code and
                // message, the list and hint are left as they were.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }
                // An empty coupon list shows the hint text instead.
                if (t.dataList.size > 0) {
                    hintText?.visibility = View.GONE
                } else {
                    hintText?.visibility = View.VISIBLE
                }
                if (myFaceDiagnoseCouponAdapter != null) {
                    myFaceDiagnoseCouponAdapter!!.setData(t.dataList, selectModel, totalPriceInt)
                }
            }

            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}
        }
        // The network call runs on the io scheduler, and results are delivered on the main thread,
        // so the views can be updated directly in onNext.
        val observable = HttpMethodManger.getInstances().apiService.usercouponlist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }
}

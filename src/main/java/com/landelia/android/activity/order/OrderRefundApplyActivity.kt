/*
 * Lets the user apply for a refund on one order: it loads a list of refund reasons from the
 * server, lets the user pick one and type an optional note, and then submits the application. Two
 * fields carry state from the UI to the submit request. mMsg holds the picked reason and mNote
 * holds the note. The submit button only turns clickable once a reason with non-empty text has
 * been picked. A successful submission posts a refresh event and closes the screen.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.order.adapter.OrderRefundReasonAdapter
import com.landelia.android.activity.order.model.OrderRefundReasonModel
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_order_refund_apply.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Common
import wellalia.Order

/**
 * 申请退款原因
 */
class OrderRefundApplyActivity : BaseActivity() {

    /**
     * Read lazily from the "orderId" extra that startActivity puts in; getStringExtra gives null
     * if the extra is absent.
     */
    private val mOrderId by lazy {
        intent.getStringExtra("orderId")
    }

    private val mAdapter by lazy {
        OrderRefundReasonAdapter(context)
    }

    companion object {
        /**
         * Single entry point that packs the order id into the intent under the same key that
         * mOrderId reads.
         */
        fun startActivity(context: Context, orderId: String) {
            val intent = Intent(context, OrderRefundApplyActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }

    private val mList: ArrayList<OrderRefundReasonModel> = ArrayList()
    /**
     * Text of the picked reason; while it is empty the submit button is kept unclickable.
     */
    private var mMsg: String = ""

    // 备注
    private var mNote : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_refund_apply)
    }

    override fun initView() {
        titleText.text = "申请退款"
        rightBt.text = "退款记录"
        rightBt.setTextColor(ContextCompat.getColor(context, R.color.black2))
        back.setOnClickListener {
            finish()
        }
        rightBt.setOnClickListener {
            // The prefix turns the nullable order id into a String for the record screen.
            OrderRefundRecordActivity.startActivity(context, "" + mOrderId)
        }

        tv_button_refund_apply.setOnClickListener {
            requestOrderRefundApply()
        }
        // This must come after setOnClickListener, because setting a click listener makes the view
        // clickable again.
        tv_button_refund_apply.isClickable = false
        et_reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current length against 500, so 12 typed characters show
                // "12/500".
                tv_et_num.text = et_reason.length().toString() + "/500"
                mNote = et_reason.getText().toString();
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        rv_content.layoutManager = LinearLayoutManager(context)
        rv_content.adapter = mAdapter
        mAdapter.setListener(object : OrderRefundReasonAdapter.OnClickListener {
            override fun onClick(data: OrderRefundReasonModel) {
                // An empty reason greys the button out and disables it; any other reason enables
                // it and gives it the red background.
                mMsg = "" + data.reason
                if(mMsg.length == 0){
                    tv_button_refund_apply.isClickable = false;
                    tv_button_refund_apply.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                    tv_button_refund_apply.background= ContextCompat.getDrawable(context, R.drawable.four_gray1_60)
                }else{
                    tv_button_refund_apply.isClickable = true;
                    tv_button_refund_apply.setTextColor(ContextCompat.getColor(context, R.color.white))
                    tv_button_refund_apply.background = ContextCompat.getDrawable(context, R.drawable.four_red1_60)
                }
            }
        })
    }

    override fun initData() {
        requestReason()
    }

    override fun initClick() {
    }

    //申请退款
    private fun requestOrderRefundApply(){
        // The protobuf request is serialized to bytes and sent as a raw octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"),
            Order.ApplyForRefundReq.newBuilder().setOrderId(mOrderId).setRefundReason(mMsg).setRefundNote(mNote).build().toByteArray())

        // The loading dialog is shown on subscribe and dismissed on either completion or error.
        CClient<Order.ApplyForRefundResp>().observable(HttpMethodManger.getInstances().apiService.orderRefundApply(body)).call(object : CClient.Call<Order.ApplyForRefundResp>() {
            override fun onComplete() {
                super.onComplete()
                loadingDialog.dismiss()
            }

            override fun onNext(t: Order.ApplyForRefundResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // When HttpResultCallback.onNext returns false, none of the success steps below
                // run.
                if (!HttpResultCallback.onNext(errCode, errMsg)) return
                // Tells other screens listening for "OrderDetailRefresh" to reload before this one
                // finishes.
                sendEventMessage(MessageEvent("OrderDetailRefresh"))
                ToastManager.imageToastWarn("申请成功")
                finish()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                loadingDialog.show()
            }
        })
    }


    private fun requestReason() {
        // Asks the init-config endpoint for the map of type 3, whose entries feed the reason list.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"),
            Common.GetInitConfigMapReq.newBuilder().setType(3).build().toByteArray())

        CClient<Common.GetInitConfigMapResp>().observable(HttpMethodManger.getInstances().apiService.orderRefundApplyReason(body)).call(object : CClient.Call<Common.GetInitConfigMapResp>() {
            override fun onNext(t: Common.GetInitConfigMapResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                if (!HttpResultCallback.onNext(errCode, errMsg)) return
                var list = ArrayList<OrderRefundReasonModel>()
                // Each entry's value becomes the reason text and its key becomes the item id.
                t.dataList.forEach { it ->
                    var item = OrderRefundReasonModel(it.value);
                    item.id = it.key;
                    list.add(item)
                }
                // New items are appended to mList rather than replacing it, and the whole list is
                // handed to the adapter.
                mList.addAll(list)
                mAdapter.setData(mList)
            }

            override fun onError(e: Throwable) {
                // On failure the list stays empty, so no reason can be picked and the button stays
                // disabled.
                HttpResultCallback.onError(e)
            }
        })

    }
}

/*
 * Lets the user apply for a refund on one order: the order id arrives as an intent extra, reason
 * options are fetched at data setup, and the apply button submits the chosen reason with an
 * optional note. Tapping a reason in the adapter sets mMsg and switches the button between
 * disabled grey and enabled red, while a text watcher keeps mNote and a character counter current.
 * Both requests serialise a protobuf message into the request body and check the reply with
 * HttpResultCallback first. Success posts a refresh event and closes the screen, and one specific
 * error code offers a customer-service chat instead.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.order.adapter.OrderRefundReasonAdapter
import com.landelia.android.activity.order.model.OrderRefundReasonModel
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.manager.APPConfigManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Common
import wellalia.Order

class FdOrderRefundApplyActivity : BaseActivity() {

    companion object {

        /**
         * The id is stored under the "orderId" key that mOrderId reads back; a launch that skips
         * this helper leaves the id null.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, FdOrderRefundApplyActivity::class.java)
            intent.putExtra("orderId", id)
            context.startActivity(intent)
        }

    }

    /**
     * Read lazily so the intent is only consulted after creation; the value is sent as the refund
     * request's order id and handed to the refund record screen.
     */
    private val mOrderId by lazy { intent.getStringExtra("orderId") }

    private val mAdapter by lazy { OrderRefundReasonAdapter(context) }

    /**
     * Collects every reason received; requestReason appends to it and gives this same list to the
     * adapter.
     */
    private val mList = ArrayList<OrderRefundReasonModel>()

    /**
     * Reason text of the last tapped option, empty until one is chosen; it decides whether the
     * apply button is enabled and is sent as the refund reason.
     */
    private var mMsg = ""

    /**
     * Latest contents of the note field, refreshed on each edit and sent as the refund note.
     */
    private var mNote = ""

    override fun initClick() {
        // do nothing
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_fd_order_refund_apply)
    }

    override fun initView() {

        findViewById<TextView>(R.id.titleText).text = "申请退款"
        findViewById<TextView>(R.id.rightBt).text = "退款记录"
        findViewById<TextView>(R.id.rightBt).setTextColor(ContextCompat.getColor(context, R.color.black2))
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.rightBt).setOnClickListener {
            FdOrderRefundRecordActivity.startActivity(context, "${mOrderId}")
        }
        findViewById<TextView>(R.id.tv_button_refund_apply).setOnClickListener {
            requestOrderRefundApply()
        }
        // Has to come after setOnClickListener, because registering a click listener makes the
        // view clickable again; this keeps the button inert until a reason is picked.
        findViewById<TextView>(R.id.tv_button_refund_apply).isClickable = false

        findViewById<EditText>(R.id.et_reason).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 500, so 12 typed characters read "12/500"; this
                // line only displays the count.
                findViewById<TextView>(R.id.tv_et_num).text = "${findViewById<EditText>(R.id.et_reason).length()}/500"
                mNote = findViewById<EditText>(R.id.et_reason).text.toString()
            }
        })

        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        mAdapter.setListener(object : OrderRefundReasonAdapter.OnClickListener {
            override fun onClick(data: OrderRefundReasonModel) {
                // An option with an empty reason greys the button and disables it again; any
                // non-empty reason enables it with white text on red.
                mMsg = "${data.reason}"
                if (mMsg.isEmpty()) {
                    findViewById<TextView>(R.id.tv_button_refund_apply).isClickable = false
                    findViewById<TextView>(R.id.tv_button_refund_apply).setTextColor(ContextCompat.getColor(context, R.color.gray1))
                    findViewById<TextView>(R.id.tv_button_refund_apply).background = ContextCompat.getDrawable(context, R.drawable.four_gray1_60)
                } else {
                    findViewById<TextView>(R.id.tv_button_refund_apply).isClickable = true
                    findViewById<TextView>(R.id.tv_button_refund_apply).setTextColor(ContextCompat.getColor(context, R.color.white))
                    findViewById<TextView>(R.id.tv_button_refund_apply).background = ContextCompat.getDrawable(context, R.drawable.four_red1_60)
                }
            }
        })

    }

    override fun initData() {
        requestReason()
    }

    /**
     * Uses the order id, selected reason and note as they stand at tap time; because the button is
     * only clickable after a reason is chosen, mMsg is normally non-empty here.
     */
    private fun requestOrderRefundApply() {
        val req = Order.ApplyForRefundReq.newBuilder()
                .setOrderId(mOrderId)
                .setRefundReason(mMsg)
                .setRefundNote(mNote)
                .build()
        // The protobuf message is serialised to bytes and sent as a raw octet-stream body.
        val params: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        CClient<Order.ApplyForRefundResp>().observable(HttpMethodManger.instances.apiService.orderRefundApply(params))
                .call(object : CClient.Call<Order.ApplyForRefundResp>() {
                    override fun onNext(t: Order.ApplyForRefundResp) {


                        // A false result marks a failed response: nothing is refreshed and the
                        // screen stays open so the user can retry.
                        if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                            // the order needs manual handling by customer service
                            if (t.base.errCode == 13112) {
                                val dialog: HintDialog = HintDialog(activity)
                                dialog.init()
                                dialog.setData("提示", "抱歉，您的面诊单异常请联系客服退款", "不用啦", "联系客服")
                                dialog.setHintDialogCallback(object : HintDialog.HintDialogCallback {
                                    override fun onLeftClickCallback() {
                                    }

                                    // The right button opens a chat whose target is the service IM
                                    // id from APPConfigManager.
                                    override fun onRightClickCallback() {
                                        // This activity is passed as the
                                        // FragmentActivity. The chat target is the service IM id
                                        // from APPConfigManager.
                                        ChatMainActivity.Start(this@FdOrderRefundApplyActivity,
                                                "示例客服",
                                                APPConfigManager.getServiceIMID())

                                    }

                                })
                                dialog.show()
                            }
                            return
                        }
                        // Tells listening screens to reload the order details before this screen
                        // finishes.
                        sendEventMessage(MessageEvent("OrderDetailRefresh"))
                        ToastManager.imageToastWarn("申请成功")
                        finish()
                    }

                    // Network or parsing failures go to HttpResultCallback.onError; the form keeps
                    // its current state.
                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)

                    }
                })
    }

    /**
     * Fetches the selectable refund reasons as a key/value config map, requested with a fixed type
     * value.
     */
    private fun requestReason() {
        val req = Common.GetInitConfigMapReq.newBuilder()
                .setType(12)
                .build()
        val params: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        CClient<Common.GetInitConfigMapResp>().observable(HttpMethodManger.instances.apiService.orderRefundApplyReason(params))
                .call(object : CClient.Call<Common.GetInitConfigMapResp>() {
                    override fun onNext(t: Common.GetInitConfigMapResp) {
                        if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                        val listTemp = mutableListOf<OrderRefundReasonModel>()
                        // Each map entry becomes one option: its value goes to the model
                        // constructor and its key becomes the id, so two entries yield two rows.
                        t.dataList.forEach {
                            val temp = OrderRefundReasonModel(it.value)
                            it.key.apply { temp.id = this }
                            listTemp.add(temp)
                        }
                        // Appends rather than replaces, so mList keeps earlier entries if this
                        // runs again.
                        mList.addAll(listTemp)
                        mAdapter.setData(mList)
                    }

                    // A failed fetch leaves the reason list empty, so no reason can be chosen and
                    // the apply button stays disabled.
                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)

                    }
                })
    }
}

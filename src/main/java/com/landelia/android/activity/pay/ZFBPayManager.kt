package com.landelia.android.activity.pay

import android.app.Activity
import android.text.TextUtils

import com.alipay.sdk.app.PayTask

import org.json.JSONObject

/**
 * 支付宝支付
 * pay() hands the order string from the server (OrderPayPrevHandleResp.resp) to the Alipay SDK.
 * The SDK call blocks, so it runs on its own thread, and the result comes back on the main thread
 * through ZFBPayManagerCallback: status 0 when Alipay reports success (resultStatus 9000), otherwise
 * the resultStatus number (-1 when there is none). The callers then ask the server to confirm.
 */
class ZFBPayManager {

    private var zfbPayManagerCallback: ZFBPayManagerCallback? = null

    fun setZfbPayManagerCallback(callback: ZFBPayManagerCallback?) {
        zfbPayManagerCallback = callback
    }

    fun pay(activity: Activity?, orderInfo: String?) {
        if (activity == null) {
            return
        }
        Thread {
            var status = -1
            var outTradeNo: String? = null
            try {
                val result = PayTask(activity).payV2(orderInfo ?: "", true)
                val resultStatus = result["resultStatus"]
                status = if (resultStatus == "9000") 0 else resultStatus?.toIntOrNull() ?: -1
                outTradeNo = getOutTradeNo(result["result"])
            } catch (e: Exception) {
                e.printStackTrace()
            }
            activity.runOnUiThread {
                zfbPayManagerCallback?.onPayStatus(status, outTradeNo)
            }
        }.start()
    }

    /**
     * result is the JSON that Alipay returns for an app payment, e.g.
     * {"alipay_trade_app_pay_response":{"out_trade_no":"...",...},"sign":"..."}.
     */
    private fun getOutTradeNo(result: String?): String? {
        if (TextUtils.isEmpty(result)) {
            return null
        }
        return try {
            JSONObject(result!!)
                .optJSONObject("alipay_trade_app_pay_response")
                ?.optString("out_trade_no")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    interface ZFBPayManagerCallback {
        fun onPayStatus(status: Int, out_trade_no: String?)
    }
}

/*
 * Lets the user replace the phone number bound to their account in two network steps: an SMS code
 * for the new number is verified, then an updated customer record carrying the returned
 * verification info is sent. Click handlers check the input, and one text watcher shared by both
 * fields enables or disables the buttons. A Handler-driven runnable runs a 120-second countdown on
 * the send-code button, sharing `time` and `sending` with the click handler, the watcher and the
 * send-code callback. Each request posts protobuf bytes as octet-stream, runs on the IO scheduler
 * and reports on the main thread, so callbacks can touch views.
 */
package com.landelia.android.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.Api
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.MyTextWatcher
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UpdateUserMessageManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_update_phone.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Common
import wellalia.Customer

class UpdatePhoneActivity : BaseActivity() {

    companion object {

        /**
         * With a null activity the intent is still built but the safe call skips startActivity, so
         * nothing opens.
         */
        fun Start(activity: Activity?) {
            val intent = Intent(activity, UpdatePhoneActivity::class.java)
            activity?.startActivity(intent)
        }

    }

    private var myTextWatcher: MyTextWatcher? = null
    /**
     * True while the countdown runs; the watcher then leaves the send button alone, and the
     * runnable clears it when time reaches zero.
     */
    private var sending = false
    /**
     * Filled in initData; if it stays null, updateUserPhone returns before sending anything.
     */
    var userMessage: Customer.CustomerInfo? = null

    //构建数据模型
    var createModel: Customer.CustomerInfo.Builder = Customer.CustomerInfo.newBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigned before the status bar helpers and init, which all receive this reference.
        activity = this
        QMUIStatusBarHelper.translucent(activity)
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        init(activity, R.layout.activity_update_phone)

    }

    override fun initView() {
        titleText.text = "变更绑定手机号"
    }

    override fun initData() {
        userMessage = UserMessageManager.getUserMessage(activity)
        oldPhoneStr.text = userMessage?.phone
    }

    override fun initClick() {

        back.setOnClickListener {
            finish()
        }

        bindingBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                val phoneStr = inputPhone.text.toString().trim()
                val codeStr = inputCode.text.toString().trim()

                // isEmpty short-circuits, so substring(0, 1) never runs on an empty string. Length
                // is not checked here, because the watcher enables this button only at length 11;
                // e.g. "12345" fails the first-digit rule only if it does not start with "1".
                if (phoneStr.isEmpty() || "1" != phoneStr.substring(0, 1)) {
                    ToastManager.imageToastError("请输入正确的手机号")
                    return
                }

                if (codeStr.isEmpty()) {

                    ToastManager.imageToastError("请输入验证码")
                    return
                }

                // Only the code is verified here; the phone update is sent from that request's
                // success callback.
                verifyauthcode(phoneStr, codeStr)
            }
        })

        sendCodeBt.setOnClickListener {
            // The countdown starts on click, before the server answers; a successful send restarts
            // it from 120 in onNext.
            time = 120
            sending = true
            sendCodeBt.isEnabled = false
            sendCodeBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
            // A zero delay makes the first run decrement at once, so the button first shows "119
            // 秒".
            handler.postDelayed(runnable, 0)

            //发送请求
            sendCode(inputPhone.text.toString().trim())
        }

        deleteBt1.setOnClickListener {
            inputPhone.setText("")
        }

        myTextWatcher = MyTextWatcher()
        // The same watcher is attached to both fields, so editing either one re-evaluates both
        // buttons.
        myTextWatcher?.setMyTextWatcherCallback(object : MyTextWatcher.MyTextWatcherCallback {
            override fun afterTextChanged() {
                // The clear button is hidden only when the phone field is fully empty.
                if (inputPhone.text.isEmpty()) {
                    deleteBt1.visibility = View.INVISIBLE
                } else {
                    deleteBt1.visibility = View.VISIBLE
                }

                // Only an exact length of 11 can enable the buttons; for any other length they are
                // disabled. This length counts the untrimmed text.
                if (inputPhone.text.length == 11) {
                    // During a countdown the runnable owns the send button's state, so typing
                    // cannot re-enable it early.
                    if (!sending) {
                        sendCodeBt.setTextColor(ContextCompat.getColor(context, R.color.mainColor1))
                        sendCodeBt.isEnabled = true
                    }

                    // The bind button also needs a non-empty code, so with an 11-character phone
                    // and no code it stays disabled.
                    if (inputCode.text.isNotEmpty()) {
                        bindingBt.setBackgroundResource(R.drawable.buttom_style1_60)
                        bindingBt.setTextColor(ContextCompat.getColor(context, R.color.white))
                        bindingBt.isEnabled = true
                    } else {
                        bindingBt.setBackgroundResource(R.drawable.buttom_style3_60)
                        bindingBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                        bindingBt.isEnabled = false
                    }
                } else {
                    if (!sending) {
                        sendCodeBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                        sendCodeBt.isEnabled = false
                    }
                    bindingBt.setBackgroundResource(R.drawable.buttom_style3_60)
                    bindingBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                    bindingBt.isEnabled = false
                }
            }
        })
        inputPhone.addTextChangedListener(myTextWatcher)
        inputCode.addTextChangedListener(myTextWatcher)
    }

    /**
     * Seconds left in the countdown; reset to 120 at each start.
     */
    private var time = 120
    private val handler = Handler()
    /**
     * Each run decrements first, then reposts itself after 1000 ms while time is above zero. At
     * zero it stops reposting, clears sending and restores the label.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            --time
            if (time > 0) {
                handler.postDelayed(this, 1000)
                // Single-digit values are zero-padded, e.g. time 9 shows "09 秒" and time 10 shows
                // "10 秒".
                val btnText: String = if (time < 10) {
                    "0$time 秒"
                } else {
                    "$time 秒"
                }
                sendCodeBt.text = btnText
            } else {
                sending = false
                sendCodeBt.text = "获取验证码"
                val phoneStr = inputPhone.text.toString()
                // This check trims the text, unlike the watcher's untrimmed length, so "
                // 13800000000" (12 characters) re-enables the button here but not in the watcher.
                if (phoneStr.trim().length == 11) {
                    sendCodeBt.isEnabled = true
                    sendCodeBt.setTextColor(ContextCompat.getColor(context, R.color.mainColor1))
                } else {
                    sendCodeBt.isEnabled = false
                    sendCodeBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                }
            }

        }
    }


    private fun sendCode(phoneStr: String) {
        val req = Common.SendAuthCodeReq.newBuilder()
            .setPhone(phoneStr)
            .setType(1)
            .build()
        // The protobuf message is sent as raw bytes with an octet-stream content type.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val api: Api = HttpMethodManger.getInstances().getApiService()

        val resultCallbackListener: ResultCallbackListener<Common.SendAuthCodeResp> =
            object : ResultCallbackListener<Common.SendAuthCodeResp>() {
                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onNext(t: Common.SendAuthCodeResp) {
                    // A false result from HttpResultCallback.onNext marks the reply as rejected;
                    // the dialog is dismissed and the countdown is left as the click set it.
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        loadingDialog?.dismiss()
                        return
                    }

                    time = 120
                    sending = true
                    sendCodeBt.isEnabled = false
                    sendCodeBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                    // The click already posted the runnable; removing it first keeps a single
                    // chain running, otherwise two chains would each decrement time every second.
                    handler.removeCallbacks(runnable)
                    handler.postDelayed(runnable, 0)
                }

            }

        // Work runs on the IO scheduler and callbacks on the main thread, so the views can be
        // changed inside them.
        val observable: io.reactivex.Observable<Common.SendAuthCodeResp> = api.sendauthcode(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }


    /**
     * Copies the listed fields into the single shared builder and returns that same instance.
     * Fields not set here keep whatever an earlier call left in the builder.
     */
    private fun jointModel(currentT: Customer.CustomerInfo): Customer.CustomerInfo.Builder {
        createModel.setId(currentT.id)
            .setHeadImg(currentT.headImg)
            .setName(currentT.name)
            .setBirthday(currentT.birthday)
            .setGender(currentT.gender)
            .setAddr(currentT.addr)
            .setAddr1(currentT.addr1)
            .setNickname(currentT.nickname)
            .setAccountId(currentT.accountId)
            .setPhone(currentT.phone)
            .setPassword(currentT.password)
        return createModel
    }

    /**
     * 修改手机号
     */
    private fun updateUserPhone(newPhone: String, value: Common.VerifyAuthCodeInfo) {

        // Without stored user info nothing is sent and the loading dialog is not shown.
        val infoTemp = userMessage ?: return

        //构建数据模型
        val classInfoModel = jointModel(infoTemp).setPhone(newPhone).build()

        // The verification info from the verify reply goes with the new record.
        val req = Customer.UpdateCustomerReq.newBuilder()
            .setType(2)
            .setInfo(classInfoModel)
            .setVerifyInfo(value)
            .build()
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        val api: Api = HttpMethodManger.getInstances().getApiService()
        val observable: Observable<Customer.UpdateCustomerResp> = api.updatecustomer(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val callback: ResultCallbackListener<Customer.UpdateCustomerResp> =
            object : ResultCallbackListener<Customer.UpdateCustomerResp>() {
                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onNext(t: Customer.UpdateCustomerResp) {

                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        // Rejected update: dismiss here and keep the screen open so the user can
                        // retry.
                        loadingDialog?.dismiss()
                        return
                    }

                    try {
                        ToastManager.imageToastSuccess("手机号修改成功")

                        // Called with true before finish, while the activity is still alive.
                        UpdateUserMessageManager().getUserMessage(true)

                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

        HttpMethodManger.getInstances().start(observable, callback)
    }

    private fun verifyauthcode(phoneStr: String, code: String) {
        val req: Common.VerifyAuthCodeReq = Common.VerifyAuthCodeReq.newBuilder()
            .setPhone(phoneStr)
            .setAuthCode(code)
            .build()
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        val api: Api = HttpMethodManger.getInstances().getApiService()
        val observable: Observable<Common.VerifyAuthCodeResp> = api.verifyauthcode(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val callback: ResultCallbackListener<Common.VerifyAuthCodeResp> =
            object : ResultCallbackListener<Common.VerifyAuthCodeResp>() {
                // Set when the update request will follow, so this call's completion does not hide
                // the dialog that the follow-up request shows again in its own onSubscribe.
                private var chained = false

                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    // updateUserPhone has already subscribed inside onNext, so dismissing here
                    // would hide the dialog for the update still in flight; that request's own
                    // callbacks dismiss it.
                    if (!chained) loadingDialog?.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onNext(t: Common.VerifyAuthCodeResp) {
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        loadingDialog?.dismiss()
                        return
                    }
                    // The update request carries the verification info returned here, so it is
                    // sent only after the code has been accepted.
                    // updateUserPhone sends nothing without stored user info.
                    chained = userMessage != null
                    // phoneStr is the trimmed value checked in the click handler, so the stored
                    // number has no surrounding spaces.
                    updateUserPhone(phoneStr,t.info)
                }
            }
        HttpMethodManger.getInstances().start(observable, callback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown chain so no run touches the views after the activity is destroyed.
        handler.removeCallbacks(runnable)
    }

    private fun updateUserPhone(phone: String, code: Int) {}

}

/*
 * Binds a phone number to the account whose uuId arrives in the launch Intent. The user requests a
 * code, which starts a 120-second countdown driven by a self-reposting Runnable on the main-thread
 * Handler. Submitting first verifies the code, and on success sends the binding request with the
 * returned verification info. A successful binding posts a "WXBindingPhoneSuccess" event carrying
 * uuId and closes the screen. One text watcher on both fields decides whether the send and submit
 * buttons are enabled, and it reads the sending flag so it won't unlock the send button
 * mid-countdown.
 */
package com.landelia.android.activity.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.MyTextWatcher
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Common
import wellalia.Sign

class BindingPhoneActivity : BaseActivity() {
    private var myTextWatcher: MyTextWatcher? = null
    /**
     * True from a successful code send until the countdown reaches zero, and the text watcher
     * leaves the send button disabled while it is set.
     */
    private var sending = false // 是否已经发送验证码
    private var uuId = ""
    /**
     * Seconds left in the countdown, reset to 120 on each successful send.
     */
    private var time:Int = 120
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Each tick decrements first, so the first tick after a send shows 119. While time is positive
     * it reposts itself one second later and shows the remaining seconds. At zero it clears
     * sending and restores the label, then re-enables the send button only if the trimmed phone
     * has 11 characters.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
                time --
                if (time>0){
                    // Reposted before the label update, and the chain stops only when time hits
                    // zero or onDestroy removes the callback.
                    handler.postDelayed(this, 1000)
                    var str = ""
                    // Pads single digits, so 5 seconds shows as "05 秒" and 10 shows as "10 秒".
                    if (time<10){
                        str = "0$time 秒"
                    }else{
                        str = "$time 秒"
                    }
                    findViewById<TextView>(R.id.sendCodeBt).text = str
                }else{
                    sending = false
                    findViewById<TextView>(R.id.sendCodeBt).setText("获取验证码")
                    var phone = findViewById<EditText>(R.id.inputPhone).text.toString()
                    phone = phone.trim()
                    // The phone is trimmed here, whereas the text watcher tests the raw field
                    // length.
                    if (phone.length==11 ){
                        findViewById<TextView>(R.id.sendCodeBt).isEnabled = true
                        findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context,R.color.black2))
                    }else{
                        findViewById<TextView>(R.id.sendCodeBt).isEnabled = false
                        findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context,R.color.gray1))
                    }
                }
        }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_binding_phone)
    }


    override fun initView() {
        // If the extra is missing, getStringExtra returns null and toString() turns it into the
        // text "null".
        uuId = intent.getStringExtra("uuId").toString()

    }

    override fun initClick() {
        findViewById<ImageView>(R.id.closeBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
            finish()
            }
        })

        // bt is enabled only by the text watcher, when the phone field holds 11 characters and the
        // code field is not empty. Here the only extra check is that the trimmed number starts
        // with "1", so "23456789012" shows a warning and sends nothing.
        findViewById<TextView>(R.id.bt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                var phone = findViewById<EditText>(R.id.inputPhone).text.toString()
                phone = phone.trim()
                var verificationCode = findViewById<EditText>(R.id.inputCode).text.toString()
                verificationCode = verificationCode.trim()

                if (phone[0].toString()!="1") {
                    ToastManager.imageToastWarn("请输入正确的手机号")
                    return
                }

                verifyauthcode(phone,verificationCode)
            }
        })

        findViewById<TextView>(R.id.sendCodeBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                var phone = findViewById<EditText>(R.id.inputPhone).text.toString()
                phone = phone.trim()
                sendCode(phone)
            }
        })






        // One watcher is shared by both fields, so an edit in either one re-evaluates both
        // buttons.
        myTextWatcher = MyTextWatcher()
        myTextWatcher?.setMyTextWatcherCallback(object : MyTextWatcher.MyTextWatcherCallback{
            override fun afterTextChanged() {
                if (findViewById<EditText>(R.id.inputPhone).text.length==11 ){
                    // During a countdown the send button stays disabled even for a valid-length
                    // number.
                    if (!sending) {
                        findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context!!, R.color.black2))
                        findViewById<TextView>(R.id.sendCodeBt).isEnabled = true
                    }
                    // Submit is enabled only when the phone has 11 characters and some code has
                    // been typed.
                    if (findViewById<EditText>(R.id.inputCode).text.length >0 ){
                        findViewById<TextView>(R.id.bt).setBackgroundResource(R.drawable.buttom_style1_60)
                        findViewById<TextView>(R.id.bt).setTextColor(ContextCompat.getColor(context,R.color.white))
                        findViewById<TextView>(R.id.bt).isEnabled = true
                    }else{
                        findViewById<TextView>(R.id.bt).setBackgroundResource(R.drawable.buttom_style3_60)
                        findViewById<TextView>(R.id.bt).setTextColor(ContextCompat.getColor(context,R.color.gray1))
                        findViewById<TextView>(R.id.bt).isEnabled = false
                    }
                }else{
                    findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context!!,R.color.gray1))
                    findViewById<TextView>(R.id.sendCodeBt).isEnabled = false

                    findViewById<TextView>(R.id.bt).setBackgroundResource(R.drawable.buttom_style3_60)
                    findViewById<TextView>(R.id.bt).isEnabled = false
                }
            }

        })
        findViewById<EditText>(R.id.inputPhone).addTextChangedListener(myTextWatcher)
        findViewById<EditText>(R.id.inputCode).addTextChangedListener(myTextWatcher)


    }

    // 发送验证码
    private fun sendCode(phoneStr:String){

        // Carries the phone and type 3, and the message is serialized to bytes and sent as an
        // octet-stream body, as in the other two requests.
        val req = Common.SendAuthCodeReq.newBuilder()
            .setPhone(phoneStr)
            .setType(3)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val resultCallbackListener: ResultCallbackListener<Common.SendAuthCodeResp> = object : ResultCallbackListener<Common.SendAuthCodeResp>() {
            override fun onSubscribe(d: Disposable) {
                if (loadingDialog != null) {
                    loadingDialog!!.show()
                }
            }

            override fun onNext(t: Common.SendAuthCodeResp) {
                // When the shared result check returns false, the dialog is dismissed and no
                // countdown starts.
                if (!HttpResultCallback.onNext(t.base.errCode,t.base.errMsg)) {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    return
                }

                // 倒计时


                time = 120
                // Sets the flag and disables the button before the first tick, so the watcher
                // cannot re-enable it in between.
                sending = true
                findViewById<TextView>(R.id.sendCodeBt).isEnabled = false
                findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context,R.color.gray1))
                // A zero delay makes the first tick run as soon as the main thread is free.
                handler.postDelayed(runnable,0)

            }

            override fun onError(e: Throwable) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                HttpResultCallback.onError(e)
            }

            // Also dismisses after a successful onNext, so the dialog closes whether or not the
            // send worked.
            override fun onComplete() {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }

            }
        }

        // The request runs on the IO scheduler, and callbacks come back on the main thread, which
        // they need because they touch views.
        val observable = HttpMethodManger.getInstances().apiService.sendauthcode(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)

    }

    /**
     * Second step of the submit flow, called only from verifyauthcode with the field uuId as uuid
     * and type 1.
     */
    private fun thirdpartybindphone(uuid:String,phone:String,verifyAuthCodeInfo:Common.VerifyAuthCodeInfo){

        val req = Sign.ThirdPartyBindPhoneReq.newBuilder()
            .setType(1)
            .setUuid(uuid)
            .setPhone(phone)
            .setInfo(verifyAuthCodeInfo)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val resultCallbackListener: ResultCallbackListener<Sign.ThirdPartyBindPhoneResp> = object : ResultCallbackListener<Sign.ThirdPartyBindPhoneResp>() {
            override fun onSubscribe(d: Disposable) {
                if (loadingDialog != null) {
                    loadingDialog!!.show()
                }
            }

            override fun onNext(t: Sign.ThirdPartyBindPhoneResp) {
                if (!HttpResultCallback.onNext(t.base.errCode,t.base.errMsg)) {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    return
                }


                // The event is posted before finish() and carries the field uuId rather than the
                // uuid parameter, which holds the same value when called from verifyauthcode.
                sendEventMessage(MessageEvent("WXBindingPhoneSuccess",uuId))
                finish()
            }

            override fun onError(e: Throwable) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }

            }
        }

        val observable = HttpMethodManger.getInstances().apiService.thirdpartybindphone(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)

    }

    /**
     * First step of submitting, and only a response that passes the shared result check goes on to
     * the binding request.
     */
    private fun verifyauthcode(phoneStr:String,code:String){

        val req = Common.VerifyAuthCodeReq.newBuilder()
            .setPhone(phoneStr)
            .setAuthCode(code)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val resultCallbackListener: ResultCallbackListener<Common.VerifyAuthCodeResp> = object : ResultCallbackListener<Common.VerifyAuthCodeResp>() {
            // Tells onComplete whether onNext handed the dialog over to the binding request.
            private var chained = false

            override fun onSubscribe(d: Disposable) {
                if (loadingDialog != null) {
                    loadingDialog!!.show()
                }
            }

            override fun onNext(t: Common.VerifyAuthCodeResp) {
                if (!HttpResultCallback.onNext(t.base.errCode,t.base.errMsg)) {
                    if (loadingDialog != null) {
                        loadingDialog!!.dismiss()
                    }
                    return
                }


                // t.info from verification is sent with the binding request, whose own callbacks
                // dismiss the dialog it shows again.
                chained = true
                thirdpartybindphone(uuId,phoneStr,t.info)

            }

            override fun onError(e: Throwable) {
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                // onComplete follows onNext, so after a hand-off, dismissing here would close the
                // dialog the binding request had just shown while that request is still running.
                if (!chained && loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }

            }
        }

        val observable = HttpMethodManger.getInstances().apiService.verifyauthcode(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)

    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending countdown tick so the Runnable does not run after the activity is
        // destroyed.
        handler.removeCallbacks(runnable)
    }

    override fun initData() {
    }


    companion object {
        /**
         * Does nothing for a null context. The uuId goes in as the "uuId" extra, which initView
         * reads back.
         */
        fun Start(activity: Context?,uuId: String) {
            if (activity == null) return
            val intent = Intent(activity, BindingPhoneActivity::class.java)
            intent.putExtra("uuId", uuId)
            activity?.startActivity(intent)
        }
    }
}

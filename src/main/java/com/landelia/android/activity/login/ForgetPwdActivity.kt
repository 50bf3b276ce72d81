/*
 * Lets a user reset a forgotten password by phone: they request an SMS code, then submit phone,
 * code and new password. Submitting runs two requests in sequence, verifyauthcode and then
 * forgetpassword, and the second sends the verification info returned by the first. Each request
 * body is a serialized protobuf posted as octet-stream, subscribed on the io scheduler and
 * observed on the main thread. A resend countdown is kept in companion fields so it outlives a
 * single screen instance, and mHandler ticks it once a second while the code button stays
 * unclickable. The shared text watcher only restyles the confirm button; the click handler runs
 * its own checks.
 */
package com.landelia.android.activity.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.regex.Pattern

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Common
import wellalia.Sign

/**
 * 忘记密码
 *
 */
class ForgetPwdActivity : BaseActivity() {

    /**
     * Countdown state lives in the companion so a reopened screen can resume a running countdown:
     * CountDownTimer is the seconds left, CountDownIn is when this screen was created and
     * CountDownOut is when the last one was destroyed, both in milliseconds.
     */
    companion object {
        private var CountDownTimer = 60L
        private var CountDownIn = 0L
        private var CountDownOut = 0L
        fun startActivity(context: Context, phoneStr: String) {
            val intent = Intent(context, ForgetPwdActivity::class.java)
            // The phone number travels under the "phoneStr" key, which initData reads back to
            // prefill the phone field, so both keys must match.
            intent.putExtra("phoneStr", phoneStr)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // Records this visit's start time, which initView compares against CountDownOut to work
        // out how long the screen was away.
        CountDownIn = System.currentTimeMillis()
        init(this, R.layout.activity_forget_staff)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stamps the leave time and drops pending ticks, so the countdown stops with this instance
        // and the next one resumes it from elapsed time instead.
        CountDownOut = System.currentTimeMillis()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 监听器
     */
    private val mTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        // Recomputes on every change in any of the three fields, because one watcher is attached
        // to all of them: only when phone, code and password are all non-blank after trimming does
        // the confirm button get white text and the style1 background; otherwise it gets gray text
        // and style3.
        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            val isPhoneEmpty = findViewById<EditText>(R.id.et_phone).text.trim().isEmpty()
            val isMessageEmpty = findViewById<EditText>(R.id.et_code).text.trim().isEmpty()
            val isPswEmpty = findViewById<EditText>(R.id.et_psw).text.trim().isEmpty()
            if (isPhoneEmpty || isMessageEmpty || isPswEmpty) {
                findViewById<TextView>(R.id.tv_find).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gray1
                    )
                )
                findViewById<TextView>(R.id.tv_find).background =
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.buttom_style3_60
                    )
            } else {
                findViewById<TextView>(R.id.tv_find).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
                findViewById<TextView>(R.id.tv_find).background =
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.buttom_style1_60
                    )
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }


    override fun initView() {
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_code).addTextChangedListener(mTextWatcher)
        findViewById<EditText>(R.id.et_psw).addTextChangedListener(mTextWatcher)

        // 根据时间戳判断是否需要 倒计时
        CountDownTimer -= ((CountDownIn - CountDownOut) / 1000)
        // Worked example: with 45 s left when the last screen was destroyed and 10 s away before
        // reopening, the difference is 10000 ms, so the timer drops to 35 and ticking resumes. On
        // the first screen in a process CountDownOut is still 0, so the subtraction drives the
        // timer far below 1 and the button is left clickable; a finished countdown likewise stays
        // at or below 0.
        if (CountDownTimer in 1..59) {
            findViewById<TextView>(R.id.tv_code).isClickable = false
            // A 1 ms delay makes the first tick run almost at once, so the decremented count shows
            // without waiting a full second.
            mHandler.sendEmptyMessageDelayed(0, 1)
        } else {
            findViewById<TextView>(R.id.tv_code).isClickable = true
        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.closeBt).setOnClickListener {
            finish()
        }

        /**
         * 获取验证码
         */
        findViewById<TextView>(R.id.tv_code).setOnClickListener {
            // Only the phone must be valid to request a code; the text is trimmed for these
            // checks, but sendCode is given the untrimmed text.
            val isPhoneEmpty = findViewById<EditText>(R.id.et_phone).text.trim().isEmpty()
            if (isPhoneEmpty || !isThatPhoneNumber(findViewById<EditText>(R.id.et_phone).text.trim().toString())) {
                ToastManager.imageToastWarn("请输入手机号")
                return@setOnClickListener
            }
            sendCode(findViewById<EditText>(R.id.et_phone).text.toString())
        }

        /**
         * 眼睛设置
         */
        findViewById<RelativeLayout>(R.id.eyeBt).setOnClickListener {
            // isOpenEye true means the password is shown; each tap flips the icon and switches
            // inputType between the hidden and visible password variations.
            if (isOpenEye) {
                findViewById<ImageView>(R.id.eyeImg).setImageResource(R.mipmap.eye_close_1s)
                isOpenEye = false
                findViewById<EditText>(R.id.et_psw).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                findViewById<ImageView>(R.id.eyeImg).setImageResource(R.mipmap.eye_open_1s)
                isOpenEye = true
                findViewById<EditText>(R.id.et_psw).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
        }


        /**
         * 确认
         */
        findViewById<TextView>(R.id.tv_find).setOnClickListener {
            // These checks use isNullOrEmpty on the untrimmed text, so they are looser than the
            // watcher's trimmed test that styles the button.
            if (findViewById<EditText>(R.id.et_phone).text.isNullOrEmpty()) {
                ToastManager.imageToastWarn("手机号不能为空")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_code).text.isNullOrEmpty()) {
                ToastManager.imageToastWarn("验证码不能为空")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.et_psw).text.isNullOrEmpty()) {
                ToastManager.imageToastWarn("密码不能为空")
                return@setOnClickListener
            }
            // Starts the verify-then-reset chain; the new password is carried along and only used
            // by forgetpassword once the code is accepted.
            verifyauthcode(
                findViewById<EditText>(R.id.et_phone).text.toString(),
                findViewById<EditText>(R.id.et_code).text.toString(),
                findViewById<EditText>(R.id.et_psw).text.toString()
            )
        }
    }

    override fun initData() {
        findViewById<EditText>(R.id.et_phone).setText(intent.getStringExtra("phoneStr"))

    }


    /**
     * 判断是否是手机号
     */
    private fun isThatPhoneNumber(phone: String): Boolean {
        // Accepts 11 to 13 characters, then uses find rather than a full match, so the string
        // passes if a '1' followed by ten digits appears anywhere in it; a 12-character input with
        // a leading extra digit before such a run also passes.
        return if (phone.length < 11 || phone.length > 13) {
            //长度达不到要求，直接返回false，不进行后续匹配
            false
        } else {
            Pattern.compile("[1]\\d{10}").matcher(phone).find()
        }
    }


    //是否睁眼
    private var isOpenEye = false
    //发送验证码
    private fun sendCode(phoneStr: String) {
        val request = Common.SendAuthCodeReq.newBuilder()
            .setPhone(phoneStr)
            .setType(1)
            .build()
        // The protobuf request is serialized to raw bytes and posted as an octet-stream body, the
        // same wire format the other two requests here use.
        val bytes = request.toByteArray()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes)
        val listener: ResultCallbackListener<Common.SendAuthCodeResp> =
            object : ResultCallbackListener<Common.SendAuthCodeResp>() {
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onComplete() {

                    loadingDialog?.dismiss()
                }

                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    HttpResultCallback.onError(e)

                }

                override fun onNext(t: Common.SendAuthCodeResp) {
                    // HttpResultCallback.onNext returning false means the server reported an
                    // error; the dialog is dismissed and the countdown never starts.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        loadingDialog?.dismiss()
                        return
                    }
                    findViewById<TextView>(R.id.tv_code).isClickable = false
                    // Restarts from a full 60 s on each successful send, overwriting any leftover
                    // or negative value, then starts the handler ticks.
                    CountDownTimer = 60
                    mHandler.sendEmptyMessageDelayed(0, 1)

                    findViewById<TextView>(R.id.tv_code).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.gray1
                        )
                    )
                }

            }
        // Subscribing on io and observing on the main thread lets the listener touch views and the
        // dialog directly.
        HttpMethodManger.instances.start(
            HttpMethodManger.instances.apiService.sendauthcode(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            listener
        )

    }


    /**
     * 校验验证码
     */
    private fun verifyauthcode(phoneStr: String, code: String, pwd: String) {
        val request = Common.VerifyAuthCodeReq.newBuilder()
            .setPhone(phoneStr)
            .setAuthCode(code)
            .build()
        val bytes = request.toByteArray()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes)
        val listener: ResultCallbackListener<Common.VerifyAuthCodeResp> =
            object : ResultCallbackListener<Common.VerifyAuthCodeResp>() {
                // Set once the reset request is launched, so onComplete leaves the loading dialog
                // up and forgetpassword's own listener takes over showing and dismissing it.
                private var chained = false

                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onComplete() {
                    if (!chained) loadingDialog?.dismiss()
                }

                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    HttpResultCallback.onError(e)

                }

                override fun onNext(t: Common.VerifyAuthCodeResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        loadingDialog?.dismiss()
                        return
                    }
                    // The phone number is saved as the login account before the reset request is
                    // even sent, so it persists even if that request later fails.
                    UserMessageManager.saveLoginAccount(context, phoneStr)
                    chained = true
                    // t.info carries the verification result that forgetpassword attaches to its
                    // own request.
                    forgetpassword(phoneStr, pwd, t.info)

                }

            }
        HttpMethodManger.instances.start(
            HttpMethodManger.instances.apiService.verifyauthcode(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            listener
        )
    }


    /**
     * 忘记密码
     */
    private fun forgetpassword(phoneStr: String, pwd: String, verifyAuthCodeInfo: Common.VerifyAuthCodeInfo) {
        val request = Sign.ForgetPasswordReq.newBuilder()
            .setAccount(phoneStr)
            .setPassword(pwd)
            .setInfo(verifyAuthCodeInfo)
            .build()
        val bytes = request.toByteArray()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes)
        val listener: ResultCallbackListener<Sign.ForgetPasswordResp> =
            object : ResultCallbackListener<Sign.ForgetPasswordResp>() {
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }

                override fun onError(e: Throwable) {
                    loadingDialog?.dismiss()
                    HttpResultCallback.onError(e)

                }

                override fun onNext(t: Sign.ForgetPasswordResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        loadingDialog?.dismiss()
                        return
                    }
                    // On success the user sees a toast and LoginActivity is opened; this screen is
                    // not finished here.
                    ToastManager.imageToastSuccess("重置密码成功")
                    LoginActivity.Start(context)

                }

            }
        HttpMethodManger.instances.start(
            HttpMethodManger.instances.apiService.forgetpassword(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            listener
        )
    }


    //发布消息
    private val mHandler = @SuppressLint("HandlerLeak")
    /**
     * Bound to the main looper so ticks update views on the UI thread; what 0 is the only message
     * handled, and onDestroy removes all pending ones.
     */
    object : Handler(Looper.getMainLooper()) {
        // 必须重写该方法,监听消息(也就是所派发的消息)
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // 判断秒数--1,减1操作必须写在if语句上面;
                    // 因为如果是最后一秒，计时结束，也得减1
                    CountDownTimer--

                    // 倒计时秒数结束，更新界面
                    if (CountDownTimer <= 0) {
                        // Countdown over: the button becomes clickable again with its original
                        // label and black2 color.
                        findViewById<TextView>(R.id.tv_code).isClickable = true
                        findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                        findViewById<TextView>(R.id.tv_code).setTextColor(
                            ContextCompat.getColor(
                                context, R.color.black2
                            )
                        )
                    } else {
                        // Worked example: after a successful send the timer is 60, the first tick
                        // makes it 59 and shows "59s"; each later tick follows 1000 ms on, until
                        // the tick that reaches 0 restores the button.
                        findViewById<TextView>(R.id.tv_code).text = "$CountDownTimer" + "s"
                        sendEmptyMessageDelayed(0, 1000)
                    }
                }
            }// switch
        }// handleMessage
    }// mHandler

}

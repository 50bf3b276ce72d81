/*
 * Implements the sign-in screen, which offers SMS-code, password and WeChat sign-in, all gated by
 * an agreement checkbox. Each path turns a builder-made request message into bytes. It sends them
 * through HttpMethodManger on an IO thread and handles the result on the main thread. The code
 * path first verifies the code and only then chains into login with the verification info the
 * server returned. A successful sign-in stores the tokens, logs into IM, broadcasts a refresh and
 * leaves according to openType. The companion object opens the screen either as the root of a
 * cleared task with a logout reason, or on top of the caller with an optional follow-up intent
 * held in intentTemp.
 */
package com.landelia.android.activity.login

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.MainActivity
import com.landelia.android.R
import com.landelia.android.activity.message.IMManager
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.http.Urls
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.baseHttp.model.UserTokenModel
import com.landelia.android.dialog.LoginAbnormalDialog
import com.landelia.android.utils.MyTextWatcher
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UpdateUserMessageManager
import com.landelia.android.wxapi.WeiXinPayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Common
import wellalia.Sign

/**
 * Screen state lives in the fields below and in view visibility; views are looked up with
 * findViewById on each use rather than cached.
 */
class LoginActivity : BaseActivity() {

    /**
     * Created and registered in initData; the WeChat button reaches it through safe calls, so
     * sendReq does nothing while it is still null.
     */
    private var iwxapi: IWXAPI? = null

    /**
     * Read from the launch intent in initView; it decides what the close button does in initClick
     * and where a successful login goes. Start leaves it at 0, StartCanBack sets 2.
     */
    var openType = 0 //0 正常打开，2 可返回上一页
    /**
     * Read from the launch intent in initView to choose the notice dialog; only 1, 2 and 3 show
     * one.
     */
    var logoutType = 0  //0 正常登录，1 被踢掉了，2 账号异常，3 过期了
    /**
     * Switched only by setLoginTypeView; the login button and the text watcher read it to pick the
     * code field or the password field.
     */
    var loginType = 0 //0 验证码登录，1 密码登录
    /**
     * Toggled by the agreement image; the login button and the WeChat button both stop with a
     * toast while it is false.
     */
    var isAgree = false
    /**
     * True from a successful code send until the countdown reaches 0, so the text watcher does not
     * re-enable the send-code button mid-countdown.
     */
    private var sending = false
    private var myTextWatcher: MyTextWatcher? = null
    /**
     * Bound to the main looper because the runnable changes views.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Seconds left on the send-code countdown; sendCode resets it to 120 before each run.
     */
    private var time = 120
    /**
     * Ticks once per second and decrements before showing, so after sendCode posts it with no
     * delay the first label reads 119 and the last 01. At 0 it stops rescheduling, clears sending
     * and restores the label. It then enables the button only if the phone field holds 11
     * characters at that moment.
     */
    var runnable = object : Runnable {
        override fun run() {
            time--
            if (time > 0) {
                handler.postDelayed(this, 1_000)
                // Pads single digits, so 7 is shown as 07.
                val time2 = if (time < 10) "0$time" else "$time"
                findViewById<TextView>(R.id.sendCodeBt).text = "$time2 秒"
            } else {
                sending = false
                findViewById<TextView>(R.id.sendCodeBt).text = "获取验证码"
                val trim = findViewById<EditText>(R.id.inputPhone).text.toString().trim()
                if (trim.length == 11) {
                    findViewById<TextView>(R.id.sendCodeBt).isEnabled = true
                    findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context, R.color.black2))
                } else {
                    findViewById<TextView>(R.id.sendCodeBt).isEnabled = false
                    findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context, R.color.gray1))
                }
            }
        }
    }

    /**
     * Sets a translucent status bar with dark icons before handing the layout to
     * BaseActivity.init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_login)
    }

    override fun initView() {
        // Both extras default to 0, so an intent without them behaves as a normal open with no
        // notice dialog.
        openType = intent.getIntExtra("openType", 0)
        logoutType = intent.getIntExtra("logoutType", 0)

        // 1 reports a sign-in on another device and 3 an expired login; both show a single confirm
        // button. 2 reports an abnormal account and offers a way to contact customer service.
        when (logoutType) {
            1 -> {
                val loginAbnormalDialog = LoginAbnormalDialog(activity)
                loginAbnormalDialog.init()
                loginAbnormalDialog.setData("账户已在其他设备登录，\n请重新登录", "")
                loginAbnormalDialog.setBtText("", "确定")
                loginAbnormalDialog.show()
            }
            2 -> {
                val loginAbnormalDialog = LoginAbnormalDialog(activity)
                loginAbnormalDialog.init()
                loginAbnormalDialog.setData("您的账号异常", "请联系客服帮您解决")
                loginAbnormalDialog.setBtText("取消", "联系客服")
                loginAbnormalDialog.setLoginAbnormalDialogCallback(object :
                    LoginAbnormalDialog.LoginAbnormalDialogCallback {
                    override fun onLeftClickCallback() {

                    }

                    // Shows the service number in a confirm dialog. Choosing to call hands the
                    // number to the dialer through ACTION_DIAL, which opens the dialer without
                    // placing the call.
                    override fun onRightClickCallback() {
                        val builder = QMUIDialog.MessageDialogBuilder(activity)
                        builder.setMessage("""客服服务电话：02812345678""")
                        builder.addAction("取消") { dialog, _ -> dialog?.dismiss() }
                        builder.addAction("拨打"
                        ) { dialog: QMUIDialog?, _: Int ->
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data: Uri = Uri.parse("tel:" + "02812345678")
                            intent.data = data
                            activity.startActivity(intent)
                            dialog?.dismiss()
                        }
                        builder.show()
                    }
                })
                loginAbnormalDialog.show()
            }
            3 -> {
                val loginAbnormalDialog = LoginAbnormalDialog(activity)
                loginAbnormalDialog.init()
                loginAbnormalDialog.setData("您的登录状态已过期，\n请重新登录", "")
                loginAbnormalDialog.setBtText("", "确定")
                loginAbnormalDialog.show()
            }
        }
    }

    override fun initData() {
        // Registers the app id with the SDK so the authorization request from the WeChat button
        // can be sent later.
        iwxapi = WXAPIFactory.createWXAPI(this, WeiXinPayHelper.appId, false)
        iwxapi?.registerApp(WeiXinPayHelper.appId)
    }

    /**
     * Chooses the direction from whether codeView is visible and keeps loginType in step. It shows
     * the forgot-password link only in password mode and clears both inputs so no value carries
     * over. The switch button is relabelled to name the other mode.
     */
    private fun setLoginTypeView() {
        if (findViewById<LinearLayout>(R.id.codeView).visibility == View.VISIBLE) {
            findViewById<LinearLayout>(R.id.codeView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pwdView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.forgetPwdBt).visibility = View.VISIBLE
            loginType = 1
            findViewById<EditText>(R.id.inputCode).setText("")
            findViewById<EditText>(R.id.inputPwd).setText("")
            findViewById<TextView>(R.id.changeLoginBt).text = "手机验证码登录"
        } else {
            findViewById<LinearLayout>(R.id.codeView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.pwdView).visibility = View.GONE
            findViewById<TextView>(R.id.forgetPwdBt).visibility = View.GONE
            loginType = 0
            findViewById<EditText>(R.id.inputCode).setText("")
            findViewById<EditText>(R.id.inputPwd).setText("")
            findViewById<TextView>(R.id.changeLoginBt).text = "账号密码登录"
        }
    }

    /**
     * WXImpowerSuccess carries a WeChat code and signs in as type 3; WXBindingPhoneSuccess carries
     * a uuid and signs in as type 4. In both cases the event data is passed in as accountStr.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "WXImpowerSuccess" -> {
                login(3, messageEvent!!.data.toString(), "", null)
            }
            "WXBindingPhoneSuccess" -> {
                login(4, messageEvent!!.data.toString(), "", null)
            }
        }
    }

    override fun initClick() {
        // With openType 0, closing goes to MainActivity before finishing, since Start cleared the
        // task and nothing is behind this screen. With 2, it simply finishes back to the caller.
        when (openType) {
            0 -> {
                findViewById<ImageView>(R.id.closeBt).setOnClickListener(object :
                    NoMultipleClickListener() {
                    override fun onNoMultipleClick(v: View) {
                        MainActivity.Start(activity)
                        finish()
                    }
                })
            }
            2 -> {
                findViewById<ImageView>(R.id.closeBt).setOnClickListener(object :
                    NoMultipleClickListener() {
                    override fun onNoMultipleClick(v: View) {
                        finish()
                    }
                })
            }
        }

        // Swaps the check image to match the new agreement state.
        findViewById<ImageView>(R.id.agreementImg).setOnClickListener { v ->
            isAgree = !isAgree
            if (isAgree) {
                findViewById<ImageView>(R.id.agreementImg).setImageResource(R.mipmap.xiaogou2)
            } else {
                findViewById<ImageView>(R.id.agreementImg).setImageResource(R.mipmap.xiaogou2_h)
            }
        }

        // Requires agreement, then asks the WeChat app for authorization with the userinfo scope.
        // The sign-in itself happens in onEventRefreshData when a WXImpowerSuccess event arrives.
        findViewById<ImageView>(R.id.weixinLoginBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                if (!isAgree) {
                    ToastManager.imageToastError("请阅读并同意用户协议和隐私政策")
                    return
                }
                if (iwxapi != null && !iwxapi!!.isWXAppInstalled) {
                    ToastManager.imageToastError("您的设备未安装微信客户端")
                } else {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    iwxapi?.sendReq(req)
                }
            }
        })

        // Passes the typed phone to ForgetPwdActivity only when it has 11 characters after
        // trimming and starts with 1. Anything else, such as a 10-character entry, passes an empty
        // string.
        findViewById<TextView>(R.id.forgetPwdBt).setOnClickListener {
            var temp = findViewById<EditText>(R.id.inputPhone).text.toString()
            temp = temp.trim()
            var phone = ""
            if (temp.length == 11 && temp[0] == '1') {
                phone = temp
            }
            ForgetPwdActivity.startActivity(context, phone)
        }

        // Requires agreement and a trimmed phone starting with 1. In code mode the code is
        // verified first and login(1) follows from verifyauthcode; in password mode login(2) is
        // called directly.
        findViewById<TextView>(R.id.loginBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                if (!isAgree) {
                    ToastManager.imageToastError("请阅读并同意用户协议和隐私政策")
                    return
                }
                var phoneStr = findViewById<EditText>(R.id.inputPhone).text.toString()
                phoneStr = phoneStr.trim()
                // The password is not trimmed, so any surrounding spaces are sent as typed.
                var pwdStr = findViewById<EditText>(R.id.inputPwd).text.toString()
                var authCode = findViewById<EditText>(R.id.inputCode).text.toString()
                authCode = authCode.trim()
                if (phoneStr[0] != '1') {
                    ToastManager.imageToastWarn("请输入正确的手机号")
                    return
                }
                // loginType holds 0 or 1, so only one of these two branches runs per click.
                if (loginType == 0) {
                    if (authCode.isEmpty()) {
                        ToastManager.imageToastWarn("请输入验证码")
                        return
                    }
                    verifyauthcode(phoneStr, authCode)
                }
                if (loginType == 1) {
                    if (pwdStr.isEmpty()) {
                        ToastManager.imageToastWarn("请输密码")
                        return
                    }
                    login(2, phoneStr, pwdStr, null)
                }
            }
        })

        findViewById<TextView>(R.id.changeLoginBt).setOnClickListener {
            setLoginTypeView()
        }

        // The text watcher enables this button only while the phone field holds 11 characters and
        // no countdown is running.
        findViewById<TextView>(R.id.sendCodeBt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                var phoneStr = findViewById<EditText>(R.id.inputPhone).text.toString()
                phoneStr = phoneStr.trim()
                sendCode(phoneStr)
            }
        })

        // bt1 and bt2 open the user agreement and the privacy policy in MyWebActivity.
        findViewById<TextView>(R.id.bt1).setOnClickListener {
            MyWebActivity.Start(activity, Urls.baseUserAgreement, "用户协议")
        }

        findViewById<TextView>(R.id.bt2).setOnClickListener {
            MyWebActivity.Start(activity, Urls.baseUserPrivacy, "隐私政策")
        }

        // One watcher serves all three inputs, so an edit to any of them recomputes both buttons
        // from the phone length, loginType and the matching code or password field.
        myTextWatcher = MyTextWatcher()
        myTextWatcher?.setMyTextWatcherCallback(object : MyTextWatcher.MyTextWatcherCallback {
            override fun afterTextChanged() {
                // With an 11-character phone, send-code is enabled unless a countdown is running,
                // and login is enabled only when the current mode's field is not empty. Any other
                // length disables send-code and login together.
                if (findViewById<EditText>(R.id.inputPhone).text.length == 11) {
                    if (!sending) {
                        findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context, R.color.black2))
                        findViewById<TextView>(R.id.sendCodeBt).isEnabled = true
                    }
                    if (loginType == 0) {
                        val text = findViewById<EditText>(R.id.inputCode).text
                        if (text.isNotEmpty()) {
                            findViewById<TextView>(R.id.loginBt).setBackgroundResource(R.drawable.buttom_style1_60)
                            findViewById<TextView>(R.id.loginBt).setTextColor(ContextCompat.getColor(context, R.color.white))
                            findViewById<TextView>(R.id.loginBt).isEnabled = true
                        } else {
                            findViewById<TextView>(R.id.loginBt).setBackgroundResource(R.drawable.buttom_style3_60)
                            findViewById<TextView>(R.id.loginBt).setTextColor(ContextCompat.getColor(context, R.color.gray1))
                            findViewById<TextView>(R.id.loginBt).isEnabled = false
                        }
                    }
                    if (loginType == 1) {
                        val text = findViewById<EditText>(R.id.inputPwd).text
                        if (text.isNotEmpty()) {
                            findViewById<TextView>(R.id.loginBt).setBackgroundResource(R.drawable.buttom_style1_60)
                            findViewById<TextView>(R.id.loginBt).setTextColor(ContextCompat.getColor(context, R.color.white))
                            findViewById<TextView>(R.id.loginBt).isEnabled = true
                        } else {
                            findViewById<TextView>(R.id.loginBt).setBackgroundResource(R.drawable.buttom_style3_60)
                            findViewById<TextView>(R.id.loginBt).setTextColor(ContextCompat.getColor(context, R.color.gray1))
                            findViewById<TextView>(R.id.loginBt).isEnabled = false
                        }
                    }
                } else {
                    findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context, R.color.gray1))
                    findViewById<TextView>(R.id.sendCodeBt).isEnabled = false
                    findViewById<TextView>(R.id.loginBt).setBackgroundResource(R.drawable.buttom_style3_60)
                    findViewById<TextView>(R.id.loginBt).isEnabled = false
                }
            }
        })

        findViewById<EditText>(R.id.inputPhone).addTextChangedListener(myTextWatcher)
        findViewById<EditText>(R.id.inputPwd).addTextChangedListener(myTextWatcher)
        findViewById<EditText>(R.id.inputCode).addTextChangedListener(myTextWatcher)

        // Prefills the account that login saved through UserMessageManager.saveLoginAccount after
        // the last code or password sign-in.
        findViewById<EditText>(R.id.inputPhone).setText(UserMessageManager.getLoginAccount(context))
    }

    /**
     * IM login errors are printed and swallowed, so a failure there does not stop the rest of the
     * success path in login.
     */
    private fun loginIM(account: String, pwd: String) {
        try {
            IMManager.login(account, pwd)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the request by type: 1 sends the phone with verified code info, 2 sends the phone and
     * password, 3 sends accountStr as a WeChat code, and 4 sends it as a WeChat uuid. Any other
     * type leaves the empty default request.
     */
    private fun login(type: Int, accountStr: String, pwd: String, verifyAuthCodeInfo: Common.VerifyAuthCodeInfo?) {
        var signInReq: Sign.SignInReq = Sign.SignInReq.newBuilder().build()

        if (type == 1) {
            signInReq = Sign.SignInReq.newBuilder()
                .setType(1)
                .setAccount(accountStr)
                .setInfo(verifyAuthCodeInfo)
                .setPassword(pwd)
                .build()
        }
        if (type == 2) {
            signInReq = Sign.SignInReq.newBuilder()
                .setType(2)
                .setAccount(accountStr)
                .setPassword(pwd)
                .build()
        }
        if (type == 3) {
            signInReq = Sign.SignInReq.newBuilder()
                .setType(3)
                .setWechatCode(accountStr)
                .build()
        }
        if (type == 4) {
            signInReq = Sign.SignInReq.newBuilder()
                .setType(3)
                .setWechatUuid(accountStr)
                .build()
        }
        // The message goes out as raw bytes with an octet-stream content type; sendCode and
        // verifyauthcode use the same encoding.
        val bytes = signInReq.toByteArray()
        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), bytes)

        val results: ResultCallbackListener<Sign.SignInResp> = object :
            ResultCallbackListener<Sign.SignInResp>() {
            override fun onSubscribe(d: Disposable) {
                // Shows the loading dialog when the request starts; the onNext failure branch,
                // onComplete and onError dismiss it.
                if (loadingDialog != null) loadingDialog!!.show()
            }

            override fun onNext(t: Sign.SignInResp) {
                // A false result from HttpResultCallback.onNext is treated as failure. Error code
                // 10008 additionally opens BindingPhoneActivity with the uuid from the response.
                val flag = HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                if (!flag) {
                    if (loadingDialog != null) loadingDialog!!.dismiss()
                    if (t.base.errCode == 10008) {
                        BindingPhoneActivity.Start(activity, t.uuid)
                    }
                    return
                }
                if (TextUtils.isEmpty((t.data.idCard))) {

                }
                // Stores the token, IM credentials and account id. The phone is saved as the last
                // login account only for types 1 and 2, because for WeChat types accountStr holds
                // a code or uuid.
                val model = UserTokenModel()
                model.token = t.data.token
                model.userImToken = t.data.imToken
                model.userImAccount = t.data.imAccid
                model.accountId = t.data.accountId.toString()
                UserTokenManager.saveAccountMessage(context, model)
                if (type == 1 || type == 2) {
                    UserMessageManager.saveLoginAccount(context, accountStr)
                }

                // Uses the IM account and token just returned, not anything typed on this screen.
                loginIM(model.userImAccount, model.userImToken)

                // Broadcasts updateRefresh and reloads user details before leaving the screen.
                sendEventMessage(MessageEvent("updateRefresh"))
                UpdateUserMessageManager().getUserMessage(false)
                // openType 0 goes to MainActivity. openType 2 returns to the caller, first
                // starting intentTemp if StartCanBack supplied one. It clears intentTemp so a
                // later login does not start it again.
                when (openType) {
                    0 -> {
                        MainActivity.Start(activity)
                        finish()
                    }
                    2 -> {
                        if (intentTemp == null) {
                            finish()
                        } else {
                            startActivity(intentTemp)
                            intentTemp = null
                            finish()
                        }
                    }
                }
            }

            override fun onComplete() {
                if (loadingDialog != null) loadingDialog!!.dismiss()
            }

            override fun onError(e: Throwable) {
                if (loadingDialog != null) loadingDialog!!.dismiss()
                HttpResultCallback.onError(e)
            }
        }
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().getApiService().signin(requestBody)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), results
        )
    }

    /**
     * Requests an SMS code of type 1 for the phone. On success it starts the countdown and
     * disables the button at once rather than waiting for the first tick.
     */
    private fun sendCode(phoneStr: String) {
        val sendAuthCodeReq: Common.SendAuthCodeReq =
            Common.SendAuthCodeReq.newBuilder().setPhone(phoneStr).setType(1).build()
        val bytes = sendAuthCodeReq.toByteArray()
        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), bytes)

        val results: ResultCallbackListener<Common.SendAuthCodeResp> = object :
            ResultCallbackListener<Common.SendAuthCodeResp>() {
            override fun onSubscribe(d: Disposable) {
                if (loadingDialog != null) loadingDialog!!.show()
            }

            override fun onNext(t: Common.SendAuthCodeResp) {
                val flag = HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                if (!flag) {
                    if (loadingDialog != null) loadingDialog!!.dismiss()
                    return
                }
                time = 120
                sending = true
                findViewById<TextView>(R.id.sendCodeBt).isEnabled = false
                findViewById<TextView>(R.id.sendCodeBt).setTextColor(ContextCompat.getColor(context, R.color.gray1))
                // A zero delay runs the first tick on the next pass of the main loop.
                handler.postDelayed(runnable, 0)
            }

            override fun onComplete() {
                if (loadingDialog != null) loadingDialog!!.dismiss()
            }

            override fun onError(e: Throwable) {
                if (loadingDialog != null) loadingDialog!!.dismiss()
                HttpResultCallback.onError(e)
            }
        }
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().getApiService().sendauthcode(requestBody)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), results
        )
    }

    /**
     * Checks the code with the server and, on success, chains into login(1) with the info the
     * server returned. Code sign-in from this screen therefore happens only after verification.
     */
    private fun verifyauthcode(phoneStr: String, code: String) {
        val verifyAuthCodeReq: Common.VerifyAuthCodeReq =
            Common.VerifyAuthCodeReq.newBuilder().setPhone(phoneStr).setAuthCode(code).build()
        val bytes = verifyAuthCodeReq.toByteArray()
        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), bytes)

        val results: ResultCallbackListener<Common.VerifyAuthCodeResp> = object :
            ResultCallbackListener<Common.VerifyAuthCodeResp>() {
            // Set once sign-in is chained. onComplete then leaves the loading dialog up, because
            // login shows it again and its own callbacks dismiss it when sign-in ends.
            private var chained = false

            override fun onSubscribe(d: Disposable) {
                if (loadingDialog != null) loadingDialog!!.show()
            }

            override fun onNext(t: Common.VerifyAuthCodeResp) {
                val flag = HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                if (!flag) {
                    if (loadingDialog != null) loadingDialog!!.dismiss()
                    return
                }
                chained = true
                login(1, phoneStr, "", t.info)
            }

            override fun onComplete() {
                if (!chained && loadingDialog != null) loadingDialog!!.dismiss()
            }

            override fun onError(e: Throwable) {
                if (loadingDialog != null) loadingDialog!!.dismiss()
                HttpResultCallback.onError(e)
            }
        }
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().getApiService().verifyauthcode(requestBody)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), results
        )
    }

    override fun finish() {
        super.finish()
        try {
            // Resets the shared HttpResultCallback.isGoToLoginActivity flag whenever this screen
            // finishes, including after a successful login.
            HttpResultCallback.isGoToLoginActivity = false
            // Stops the countdown so the runnable does not keep rescheduling itself and changing
            // views after the screen has finished.
            handler.removeCallbacks(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Follow-up intent from StartCanBack, kept in the companion so it is still there when a
         * successful login starts it and sets it back to null.
         */
        var intentTemp: Intent? = null

        fun Start(activity: Context?) {
            Start(activity, 0)
        }

        /**
         * Clears the task and opens the login screen as the root of a new one, with logoutType
         * choosing the notice. openType stays 0, so closing or signing in goes to MainActivity.
         */
        fun Start(activity: Context?, logoutType: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("logoutType", logoutType)
            activity?.startActivity(intent)
        }

        fun StartCanBack(activity: Context?) {
            StartCanBack(activity, null)
        }

        /**
         * Opens the screen on top of the caller with openType 2. intent2, if given, is started
         * after a successful login.
         */
        fun StartCanBack(activity: Context?, intent2: Intent?) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("openType", 2)
            intentTemp = intent2
            activity?.startActivity(intent)
        }
    }
}

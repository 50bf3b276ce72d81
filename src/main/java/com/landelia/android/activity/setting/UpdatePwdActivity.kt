/*
 * Lets the signed-in user change their password. initClick wires the confirm button, the back
 * button and a clear button with a text watcher for each of the three password fields. When the
 * two new-password fields match, updatePwd rebuilds the stored CustomerInfo through jointModel,
 * puts the new password in, and sends it as an UpdateCustomerReq. The request is serialized with
 * toByteArray, runs on an IO thread and is observed on the main thread. The loading dialog shows
 * on subscribe and is dismissed on error or completion, and the screen closes only when
 * HttpResultCallback.onNext accepts the response code.
 */
package com.landelia.android.activity.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_update_pwd.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer.CustomerInfo
import wellalia.Customer.UpdateCustomerReq
import wellalia.Customer.UpdateCustomerResp

class UpdatePwdActivity : BaseActivity() {
    companion object {
        /**
         * Builds the intent even when activity is null, but only starts it through a non-null
         * activity, so a null caller launches nothing.
         */
        fun Start(activity: Activity?) {//跳转
            val intent = Intent(activity, UpdatePwdActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is set to translucent and light mode before init is given this screen's
        // layout.
        QMUIStatusBarHelper.translucent(this) //半透明
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_update_pwd)
    }

    override fun initView() {
        titleText.text = "修改密码"
        rightBt.text = "确定"
        rightBt.setTextColor(ContextCompat.getColor(context, R.color.black2))
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
        // The checks run in order: empty first, then equality. Both fields empty gives the empty
        // error, not the mismatch error, while "abc" and "abd" give the mismatch error.
        rightBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // These local vals shadow the synthetic view properties of the same names, so
                // inside this block inputPwd1 to inputPwd3 are plain strings, not views.
                val inputPwd1 = inputPwd1.text.toString()//老
                val inputPwd2 = inputPwd2.text.toString()//新
                val inputPwd3 = inputPwd3.text.toString()//新
                if (inputPwd2.isNotEmpty() && inputPwd3.isNotEmpty()) {
                    if (inputPwd2 == inputPwd3) {
                        // Only the confirmed new password is passed on, and both fields hold the
                        // same value at this point.
                        updatePwd( inputPwd2)
                    } else {
                        ToastManager.imageToastError("两次密码不一致")
                    }
                } else {
                    ToastManager.imageToastError("新密码不能为空")
                }
            }

        })

        deleteBt1.setOnClickListener {
            inputPwd1.setText("")
        }

        // Null or empty text hides the clear button with INVISIBLE, which keeps its layout space.
        // Any text shows it. The same pattern repeats for the other two fields.
        inputPwd1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {//根据输入内容判断删除按钮
                if (s==null||s.isEmpty()) {
                    deleteBt1.visibility= View.INVISIBLE
                }else{
                    deleteBt1.visibility= View.VISIBLE
                }
            }
        })

        deleteBt2.setOnClickListener {
            inputPwd2.setText("")
        }

        inputPwd2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {//根据输入内容判断删除按钮
                if (s==null||s.isEmpty()) {
                    deleteBt2.visibility= View.INVISIBLE
                }else{
                    deleteBt2.visibility= View.VISIBLE
                }
            }
        })

        deleteBt3.setOnClickListener {
            inputPwd3.setText("")
        }

        inputPwd3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {//根据输入内容判断删除按钮
                if (s==null||s.isEmpty()) {
                    deleteBt3.visibility= View.INVISIBLE
                }else{
                    deleteBt3.visibility= View.VISIBLE
                }
            }
        })
    }

    /**
     * Copies eleven fields from currentT into a new builder, so any CustomerInfo field not listed
     * here is left unset in the request. It returns the builder unbuilt so the caller can override
     * a field before build().
     */
    private fun jointModel(currentT: CustomerInfo): CustomerInfo.Builder { //拼装函数
        val builder: CustomerInfo.Builder = CustomerInfo.newBuilder()
        builder.setId(currentT.id).setHeadImg(currentT.headImg)
            .setName(currentT.name)
            .setBirthday(currentT.birthday)
            .setGender(currentT.gender)
            .setAddr(currentT.addr)
            .setAddr1(currentT.addr1)
            .setNickname(currentT.nickname)
            .setAccountId(currentT.accountId)
            .setPhone(currentT.phone)
            .setPassword(currentT.password)
        return builder
    }

    fun updatePwd(value: String) {
        // If no stored user is returned, the let block is skipped and nothing is sent, with no
        // message to the user.
        val userMessage: CustomerInfo? =
            UserMessageManager.getUserMessage(MyApplication.getContext())
        userMessage?.let { it ->
            val newInfo: CustomerInfo = jointModel(it)
                .setPassword(value)
                .build()
            val req: UpdateCustomerReq = UpdateCustomerReq.newBuilder()
                .setType(3)
                .setInfo(newInfo)
                .build()
            // The request travels as raw serialized bytes rather than JSON.
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val subscriber = object : ResultCallbackListener<UpdateCustomerResp>() {
                override fun onSubscribe(d: Disposable) {
                    // loadingDialog is nullable, so the show and dismiss calls do nothing when it
                    // is absent.
                    loadingDialog?.show()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }

                override fun onNext(t: UpdateCustomerResp) {
                    // The success toast and finish() happen only when HttpResultCallback.onNext
                    // returns true for the response's errCode and errMsg. Otherwise the screen
                    // stays open so the user can try again.
                    if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        ToastManager.imageToastSuccess("修改密码成功")
                        finish()
                    }
                }
            }
            // Subscription and unsubscription happen on Schedulers.io(), while results are
            // delivered on the main thread so the dialog, toast and finish() touch the UI safely.
            val observable = HttpMethodManger.instances.getApiService()
                .updatecustomer(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.instances.start(observable, subscriber)
        }
    }

    /**
     * This screen has no data to load up front; all of its work starts from the confirm button.
     */
    override fun initData() {
    }

}

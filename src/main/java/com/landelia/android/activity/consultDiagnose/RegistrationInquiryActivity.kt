/*
 * Shows one hospital's registration and consultation page: the hospital id comes in through the
 * intent, a protobuf request fetches the hospital's details, and the reply fills the header views
 * and their click targets. A floating consult window is created lazily. It is initialised and
 * registered in onCreate, added over the layout in initView, and unregistered in both finish and
 * onDestroy. Both action buttons first check the login state, then open either the diagnose dialog
 * or the order screen.
 */
package com.landelia.android.activity.consultDiagnose

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.consultDiagnose.dialog.LaunchDiagnoseGratisDialog
import com.landelia.android.activity.consultDiagnose.view.ConsultDiagnoseFloatingWindow
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_registration_inquiry.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Hospital

class RegistrationInquiryActivity : BaseActivity() {
    /**
     * Built on first access from the activity field, so it must not be touched before onCreate
     * assigns activity.
     */
    private val floating by lazy {
        ConsultDiagnoseFloatingWindow(activity)
    }

    /**
     * Holds the id read from the intent extra, and is also sent in the request and passed on to
     * the dialog and the order screen.
     */
    private var hospitalId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the floating window is first accessed and before init, since both use
        // activity.
        activity = this
        QMUIStatusBarHelper.translucent(activity)
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        init(activity, R.layout.activity_registration_inquiry)

        // initData runs before register, and register is undone by unRegister in finish or
        // onDestroy.
        floating.initData()
        floating.register()
    }

    override fun initView() {
        hospitalId = intent.getStringExtra("hospitalId").toString()
        titleText.text = "挂号问诊"

        // Adds the floating view over the content that init already inflated, instead of replacing
        // it.
        addContentView(floating.view, floating.getLayoutParams())
    }

    override fun initData() {
        hospitalInfo(hospitalId)
    }

    private fun setHospitalData(model: Hospital.HospitalInfo) {
        // 医院图片
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.logoImg, hospitalPhoto)

        hospitalName.text = model.name
        hospitalAddress.text = model.addr
        // 距离
        distanceText.text = LocationUtils.getDistanceStr(model.coordinate)

        // The photo and the name open the same hospital page, because the name forwards its clicks
        // to the photo through performClick.
        hospitalPhoto.setOnClickListener {
            HospitalMainActivity.Start(context, hospitalId.toInt())
        }
        hospitalName.setOnClickListener {
            hospitalPhoto.performClick()
        }
        // The address and the distance both open the map, because distance forwards its clicks to
        // the address.
        hospitalAddress.setOnClickListener { LocationMapActivity.Start(context, model.name, model.addr, model.coordinate) }
        distanceText.setOnClickListener {
            hospitalAddress.performClick()
        }
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {

        }
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
        bt1.setOnClickListener {
            if (!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("需要登录")
                LoginActivity.StartCanBack(context)
                return@setOnClickListener
            }
            // The dialog is built and initialised once, then reused. Only its data is refreshed on
            // each click.
            if (launchDiagnoseGratisDialog == null) {
                launchDiagnoseGratisDialog = LaunchDiagnoseGratisDialog(activity)
                launchDiagnoseGratisDialog?.init()
            }
            launchDiagnoseGratisDialog?.setData1(hospitalId)
            launchDiagnoseGratisDialog?.show(1)
        }

        bt2.setOnClickListener {
            if (!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("需要登录")
                LoginActivity.StartCanBack(context)
                return@setOnClickListener
            }

            ToHospitalCreateOrderActivity.Start(activity, hospitalId)
        }
    }

    /**
     * Serialises a protobuf request holding the id as an Integer and sends it as an octet-stream
     * body. The reply is observed on the main thread, so setHospitalData can touch views.
     */
    private fun hospitalInfo(hospitalId: String) {
        val req = Hospital.GetHospitalInfoReq.newBuilder()
                .setHospitalId(Integer.valueOf(hospitalId))
                .build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val subscriber = object : ResultCallbackListener<Hospital.GetHospitalInfoResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Hospital.GetHospitalInfoResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // When HttpResultCallback.onNext returns false, the views are left unfilled.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }

                val data = t.data
                setHospitalData(data)
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

        }
        // The request runs on the io scheduler and is disposed there too, while callbacks come
        // back on the main thread.
        val observable = HttpMethodManger.getInstances().apiService.hospitalInfo(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }

    /**
     * This pairs with register in onCreate; onDestroy also unregisters when the activity is destroyed
     * without finish(). An exception from unRegister is logged so it cannot escape finish.
     */
    override fun finish() {
        super.finish()
        try {
            floating.unRegister()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy. If finish already unregistered, a failure here is
        // only printed.
        try {
            floating.unRegister()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * With a null context the intent is built but never started, because of the safe call.
         */
        fun Start(activity: Context?, hospitalId: String) {
            val intent = Intent(activity, RegistrationInquiryActivity::class.java)
            intent.putExtra("hospitalId", hospitalId)
            activity?.startActivity(intent)
        }
    }

    /**
     * Stays null until the first bt1 click by a logged-in user.
     */
    var launchDiagnoseGratisDialog: LaunchDiagnoseGratisDialog? = null
}

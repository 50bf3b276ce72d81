/*
 * Checks whether a user can launch a 3D or video face diagnosis with a chosen doctor, and opens
 * the order screen when every check passes. The public create methods first check login and any
 * pending reception locally. They then turn the doctor's status into a check type and chain
 * asynchronous server requests through CheckCallback, so each step starts only from the previous
 * step's success. Each request sends a protobuf message as an octet-stream body, runs on the io
 * scheduler and is delivered on the main thread. One shared loadingDialog is shown before the
 * chain; every stopping branch dismisses it, and the success path dismisses it just before
 * starting ThreeDimensionalCreateOrderActivity.
 */
package com.landelia.android.activity.consultDiagnose.manager

import android.app.Activity
import android.text.TextUtils
import android.view.View

import com.landelia.android.activity.consultDiagnose.NearbyPointActivity
import com.landelia.android.activity.consultDiagnose.ThreeDimensionalCreateOrderActivity
import com.landelia.android.activity.consultDiagnose.dialog.NOThreeDimensionsModelHintDialog
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.LoadingForCommonDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose.AvailableDoctorInfo
import wellalia.Diagnose.CheckDiagnoseExistReq
import wellalia.Diagnose.CheckDiagnoseExistResp
import wellalia.Diagnose.GetDoctorStatusReq
import wellalia.Diagnose.GetDoctorStatusResp
import wellalia.Model.GetUser3DModelReq
import wellalia.Model.GetUser3DModelResp

/**
 * The activity is used to build every dialog and to start the login, nearby-point and order
 * screens.
 */
class LaunchFaceDiagnoseManager(val activity: Activity) {

    /**
     * Created with the manager and shared by all request chains, so a failure in any step must
     * dismiss this same instance.
     */
    val loadingDialog: LoadingForCommonDialog = LoadingForCommonDialog(activity)

    /**
     * 初始化
     */
    fun init() {
        // Forwards to the loading dialog's own init; call it before the first create method shows
        // the dialog.
        loadingDialog.init()
    }

    /**
     * 提示用户没有三维模型，可前往附近网点
     */
    private fun showNoThreeDialog() {

        // A new dialog is built on each call, so no state is carried over between launches.
        val dialog = NOThreeDimensionsModelHintDialog(activity)
        dialog.init()
        dialog.setNOThreeDimensionsModelHintDialogCallback(object : NOThreeDimensionsModelHintDialog.NOThreeDimensionsModelHintDialogCallback {
            // The left button adds no action here; the flow simply ends.
            override fun onLeftClickCallback() {
            }

            override fun onRightClickCallback() {
                // The right button opens NearbyPointActivity.
                NearbyPointActivity.Start(activity)
            }
        })
        dialog.show()
    }

    /**
     * 发起三维面诊
     */
    fun createThreeFD(model: AvailableDoctorInfo, priceStr: String, time: Int) {
        // Without login the user is sent to login and no request is made, so the loading dialog is
        // never shown.
        if (!UserTokenManager.isLogin()) {
            LoginActivity.StartCanBack(activity)
            return
        }
        // A pending reception blocks any new launch before any network call.
        if (ConsultDiagnoseStatusManager.checkUserClinicalReception()) {
            ToastManager.imageToastWarn("您有一个待接诊的单子未完成~")
            return
        }
        // Status 1 or 2 gives checkType 1 and status 3 gives 2; for example, status 4 leaves 0 and
        // the toast shows the raw 4. The value is both sent to checkdiagnoseexist and used to pick
        // the branch below.
        var checkType = 0
        if (model.status == 1 || model.status == 2) {
            checkType = 1
        }
        if (model.status == 3) {
            checkType = 2
        }
        if (checkType == 0) {
            ToastManager.imageToastWarn("出错啦~" + model.status)
            return
        }
        // Shown once for the whole chain; each request method dismisses it on its own failure
        // branches.
        loadingDialog.show()
        checkdiagnoseexist(checkType, model.employeeId,
                object : LaunchFaceDiagnoseManager.CheckCallback {
                    override fun onNext() {
                        // checkType 1 runs three checks in order: the existing-diagnosis check,
                        // then the doctor status, then the user's 3D model.
                        if (checkType == 1) {
                            getdoctorstatus(model.employeeId,
                                    object : LaunchFaceDiagnoseManager.CheckCallback {
                                        override fun onNext() {
                                            getuser3dmodel(object : LaunchFaceDiagnoseManager.CheckCallback {
                                                override fun onNext() {
                                                    loadingDialog.dismiss()
                                                    // The order screen gets mode 1 here; createVideoFD
                                                    // passes 2 for the same model, price and time.
                                                    ThreeDimensionalCreateOrderActivity.Start(activity, 1, model, priceStr, time)
                                                }
                                            })
                                        }
                                    })
                        }

                        // checkType 2 skips the doctor-status request and goes straight to the 3D
                        // model check.
                        if (checkType == 2) {
                            getuser3dmodel(object : LaunchFaceDiagnoseManager.CheckCallback {
                                override fun onNext() {
                                    loadingDialog.dismiss()
                                    ThreeDimensionalCreateOrderActivity.Start(activity, 1, model, priceStr, time)
                                }
                            })
                        }


                    }
                })
    }


    /**
     * 发起视频面诊
     */
    fun createVideoFD(model: AvailableDoctorInfo, priceStr: String, time: Int) {
        if (!UserTokenManager.isLogin()) {
            LoginActivity.StartCanBack(activity)
            return
        }
        if (ConsultDiagnoseStatusManager.checkUserClinicalReception()) {
            ToastManager.imageToastWarn("您有一个待接诊的单子未完成~")
            return
        }

        // Same status-to-type mapping as createThreeFD, and so the same early stop for any other
        // status.
        var checkType = 0
        if (model.status == 1 || model.status == 2) {
            checkType = 1
        }

        if (model.status == 3) {
            checkType = 2
        }
        if (checkType == 0) {
            ToastManager.imageToastWarn("出错啦~" + model.status)
            return
        }
        loadingDialog.show()
        checkdiagnoseexist(checkType, model.employeeId,
                object : LaunchFaceDiagnoseManager.CheckCallback {
                    override fun onNext() {
                        // The video flow never checks for a 3D model; checkType 1 only adds the
                        // doctor-status request.
                        if (checkType == 1) {
                            getdoctorstatus(model.employeeId, object : LaunchFaceDiagnoseManager.CheckCallback {
                                override fun onNext() {
                                    // 医生未离线，可直接进入确认单子流程
                                    loadingDialog.dismiss()
                                    ThreeDimensionalCreateOrderActivity.Start(activity, 2, model, priceStr, time)
                                }
                            })
                        }
                        if (checkType == 2) {
                            loadingDialog.dismiss()
                            // 状态为3，可直接进入确认单子流程
                            ThreeDimensionalCreateOrderActivity.Start(activity, 2, model, priceStr, time)
                        }
                    }
                })
    }

    /**
     * Builds a one-button hint: the right button is hidden and the left one is relabelled. The
     * loading dialog is dismissed by the caller, not here.
     */
    private fun showQueueFullDialog() {
        val hintDialog = HintDialog(activity)
        hintDialog.init()
        hintDialog.setData("提示", "最多只可排队3人，请稍后再来面诊")
        hintDialog.leftBt?.setText("我知道了")
        hintDialog.rightBt?.visibility = View.GONE
        hintDialog.show()
    }

    /**
     * 校验三维模型
     */
    fun getuser3dmodel(callback: CheckCallback?) {
        // Checked again because this method is public and can be called outside the create flows.
        // This branch does not dismiss the loading dialog.
        if (!UserTokenManager.isLogin()) {
            ToastManager.imageToastWarn("请登录")
            LoginActivity.StartCanBack(activity)
            return
        }
        // The request has no fields set.
        val req: GetUser3DModelReq = GetUser3DModelReq.newBuilder().build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observable = HttpMethodManger.instances.apiService.getuser3dmodel(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, object : ResultCallbackListener<GetUser3DModelResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: GetUser3DModelResp) {
                // When HttpResultCallback.onNext returns false, the chain stops, and only the
                // loading dialog is cleaned up here.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    loadingDialog.dismiss()
                    return
                }
                // A null or empty modelId counts as having no 3D model. The callback is not called
                // and the user is offered the nearby-point dialog instead.
                if (TextUtils.isEmpty(t.data.modelId)) {
                    loadingDialog.dismiss()
                    showNoThreeDialog()
                } else {
                    // On success the loading dialog stays up; the callback must dismiss it, as
                    // both create flows do before starting the order screen.
                    callback?.onNext()
                }
            }

            override fun onComplete() {
            }

            // Any transport error ends the chain after HttpResultCallback handles it.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * A continuation with no arguments. The request methods call it only on success and handle
     * every failure themselves.
     */
    interface CheckCallback {
        fun onNext()
    }

    /**
     * 用户是否已预约或排队
     */
    private fun checkdiagnoseexist(type: Int, doctorId: String, callback: LaunchFaceDiagnoseManager.CheckCallback?) {
        // The customer id comes from the stored account; the type passed in is the checkType
        // worked out by the caller.
        val model = UserTokenManager.getAccountMessage()
        val req = CheckDiagnoseExistReq.newBuilder().setCustomerId(model?.accountId)
                .setEmployeeId(doctorId)
                .setType(type).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observable = HttpMethodManger.instances.apiService.checkdiagnoseexist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, object : ResultCallbackListener<CheckDiagnoseExistResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: CheckDiagnoseExistResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    loadingDialog.dismiss()
                    return
                }
                // Only data 0 continues the chain. Values 1, 2 and 3 each stop with their own
                // message, and any other value stops with a toast showing that number.
                when (t.data) {
                    0 -> {
                        callback?.onNext()
                    }
                    1 -> {
                        ToastManager.imageToastWarn("已在排队中~")
                        loadingDialog.dismiss()
                    }
                    2 -> {
                        // The queue-full hint is shown before the loading dialog is dismissed.
                        showQueueFullDialog()
                        loadingDialog.dismiss()
                    }
                    3 -> {
                        ToastManager.imageToastWarn("已预约过此医生~")
                        loadingDialog.dismiss()
                    }
                    else -> {
                        ToastManager.imageToastWarn("其他状态:" + t.data + "~")
                        loadingDialog.dismiss()
                    }
                }
            }

            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * 获取医生状态
     */
    private fun getdoctorstatus(doctorId: String, callback: LaunchFaceDiagnoseManager.CheckCallback?) {
        // Only the doctor's employee id is sent; no user data is included.
        val req = GetDoctorStatusReq.newBuilder()
                .setEmployeeId(doctorId)
                .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observable = HttpMethodManger.instances.apiService.getdoctorstatus(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, object : ResultCallbackListener<GetDoctorStatusResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: GetDoctorStatusResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    loadingDialog.dismiss()
                    return
                }
                // Every status except 5 lets the chain continue; 5 stops it with a warning and
                // dismisses the loading dialog.
                if (t.status != 5) {
                    callback?.onNext()
                } else {
                    ToastManager.imageToastWarn("医生已经离线了~")
                    loadingDialog.dismiss()
                }
            }

            override fun onComplete() {
            }

            // As in the other requests, a network error ends the chain and leaves any following
            // steps uncalled.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }
        })
    }
}

/*
 * Tracks the user's online consultation status in shared companion-object state and turns it into
 * EventBus events for the screens. searchStatus stops any countdown, then sends a protobuf status
 * query; the reply sets status and id and posts the event for that status. For status 1 the
 * server's remaining seconds drive a one-second Handler countdown on the main looper. When the
 * countdown runs out, status becomes 7 and the timeout event is posted. All state is read and
 * written on the main thread, because both the Handler and the HTTP callbacks run there.
 */
package com.landelia.android.activity.consultDiagnose.manager

import android.os.Handler
import android.os.Looper

import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LogUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import wellalia.Diagnose

class ConsultDiagnoseStatusManager {
    companion object {
        /**
         * Removes any pending tick before posting a new one, so repeated calls restart a single
         * countdown chain rather than running several; the first tick comes one second later.
         */
        internal fun startTime(time: Int) {
            currentResidueTime = time
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 1000)
        }

        fun close() {
            handler.removeCallbacks(runnable)
        }

        /**
         * Shared mutable state: status -1 means no active consultation, and id and doctorMsg keep
         * their last values until a reply overwrites them.
         */
        var currentResidueTime = 60
        var status = -1
        var id: String = ""
        var doctorMsg: Diagnose.OnlineDiagnoseDoctorInfo? = null
        private val handler = Handler(Looper.getMainLooper())
        private val runnable = object : Runnable {
            override fun run() {
                // The check runs before the decrement, so startTime(3) ticks at 1s, 2s and 3s
                // (3→2→1→0) and times out at the 4s tick, leaving currentResidueTime at -1.
                if (currentResidueTime < 1) {
                    handler.removeCallbacks(this)
                    // Setting 7 before timeOut means the error paths, which only restart while
                    // status is 1, cannot revive an expired countdown.
                    status = 7
                    timeOut()
                } else {
                    LogUtils.e("倒计时", currentResidueTime.toString())
                    handler.postDelayed(this, 1000)
                }
                currentResidueTime--
            }
        }


        /**
         * 进入排队状态!
         */
        internal fun Starting() {
            EventBus.getDefault().post(MessageEvent("StartWaitConsultReception"))

        }

        /**
         * 超时!
         */
        internal fun timeOut() {
            EventBus.getDefault().post(MessageEvent("DoctorClinicalReceptionTimeOut"))

        }

        /**
         * 未排队或者排队完成
         */
        internal fun noShowWindows() {
            EventBus.getDefault().post(MessageEvent("NOShowWaitConsultReception"))

        }


        /**
         * 医生接诊
         */
        internal fun doctorClinicalReception() {
            EventBus.getDefault().post(MessageEvent("DoctorClinicalReception"))
        }


        /**
         * 排队开始
         */
        internal fun waitConsultReceptionQueue() {
            EventBus.getDefault().post(MessageEvent("WaitConsultReceptionQueue"))
        }

        /*
        * 更新接诊中的状态!
        * */
        fun searchStatus() {
            // Stops any running countdown first; a reply with status 1 or a failed query while status
            // is 1 starts it again.
            close()
            getonlinediagnosestatus()
        }


        /**
         * Waiting (1), accepted by a doctor (4) and queued (10) count as an ongoing reception; a
         * timed-out 7 does not.
         */
        fun checkUserClinicalReception(): Boolean {
            return status == 1 || status == 4 || status == 10
        }

        /**
         * 查询当前接诊状态,并按状态发送对应事件
         */
        private fun getonlinediagnosestatus() {
            // When logged out, nothing is sent or posted, and the countdown stopped by
            // searchStatus stays stopped.
            if (!UserTokenManager.isLogin()) return
            val req = Diagnose.GetOnlineDiagnoseStatusReq.newBuilder().build()
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            // The request runs on the io scheduler and results are delivered on the main thread,
            // so the callbacks below can touch the Handler and the shared fields directly.
            val observable = HttpMethodManger.getInstances().apiService.getonlinediagnosestatus(body)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Diagnose.GetOnlineDiagnoseStatusResp>() {
                override fun onNext(t: Diagnose.GetOnlineDiagnoseStatusResp) {
                    // A reply with an error code leaves status, id and doctorMsg unchanged.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        if (status == 1) startTime(currentResidueTime)
                        return
                    }
                    status = t.data.status
                    id = t.data.diagnoseId
                    LogUtils.e("当前接诊的状态",status.toString())
                    when (status) {
                        1 -> {
                            Starting()
                            LogUtils.e("剩余倒计时",t.data.recieveCountdown.toString())
                            // The server's remaining seconds replace the local count, so each
                            // query corrects drift.
                            startTime(t.data.recieveCountdown)

                        }
                        4 -> {
                            // doctorMsg is only refreshed here; other statuses leave the previous
                            // doctor in place.
                            doctorMsg=t.doctor
                            doctorClinicalReception()
                        }
                        10 -> {
                            waitConsultReceptionQueue()
                        }
                        7 -> {
                            //取消原因为 3 时按超时处理,否则跟没有单子一样
                            LogUtils.e("取消的状态",t.data.cancelReason.toString())
                            if (t.data.cancelReason == 3) {
                                // Status stays 7 here, matching what a local countdown expiry
                                // leaves behind.
                                timeOut()
                            }else {
                                status = -1
                                noShowWindows()
                            }
                        }
                        else -> {
                            // Any status not handled above is treated as having no consultation.
                            status = -1
                            noShowWindows()
                        }
                    }

                }

                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
                // On errors no event is posted and status stays as it was; a waiting countdown resumes.
                override fun onError(e: Throwable) {
                    if (status == 1) startTime(currentResidueTime)
                }
            })
        }
    }

}

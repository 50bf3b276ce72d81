/*
 * Lets the user rate a finished consultation with a star score and a written comment, then submits
 * the rating to the server. `Start` passes the consultation id as an intent extra, and `initView`
 * reads it into `diagnoseId`. `initData` loads the consultation details, whose success handler
 * fills in the doctor and hospital views, stores `hospitalId` and only then wires the publish
 * button. Submitting sends both ids, the score and the trimmed text, and on success posts an event
 * and closes the screen.
 */
package com.landelia.android.activity.consultDiagnose

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.StarBar
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_consult_diagnose_evaluate.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose.DiagnoseEvaluationReq
import wellalia.Diagnose.DiagnoseEvaluationResp
import wellalia.Diagnose.DiagnoseInfoReq
import wellalia.Diagnose.DiagnoseInfoResp

class ConsultDiagnoseEvaluateActivity : BaseActivity() {
    /**
     * Read from the launching intent in `initView` and sent with both requests.
     */
    private var diagnoseId: String = ""
    /**
     * Stays empty until the details request succeeds; the submit request reads it.
     */
    private var hospitalId: String = ""

    companion object {
        /**
         * A null context is ignored, so callers may pass a context that may be missing without
         * checking it first.
         */
        fun Start(activity: Context?, diagnoseId: String) {
            if (activity == null) return
            val intent = Intent(activity, ConsultDiagnoseEvaluateActivity::class.java)
            intent.putExtra("diagnoseId", diagnoseId)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_consult_diagnose_evaluate)
    }

    override fun initView() {
        titleText.text = "面诊评价"
        // The string template always yields a non-null `String`, even when the extra is absent.
        diagnoseId = "${intent.getStringExtra("diagnoseId")}"
        starBar1.setIsTouch(true)
        // Integer mode keeps marks whole, which the exact float comparisons in `setStartBarText`
        // depend on.
        starBar1.setIntegerMark(true)
        // The screen opens at full score, so submitting without touching the stars sends 5.
        starBar1.starMark = 5f
    }

    override fun initData() {
        diagnoseInfo(diagnoseId)
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        starBar1.setOnStarChangeListener(object : StarBar.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                setStartBarText(starBarText1, mark)
            }
        })
        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Reads the field's own length rather than `s`, and the threshold of 10 matches
                // the click check. For example, 9 characters leave the button grey and the 10th
                // switches it to the active style. This only changes its look; the click handler
                // enforces the rule.
                val textCount = inputText.text.length
                inputTextCount.setText("$textCount")
                if (textCount >= 10) {
                    publishBt.setBackgroundResource(R.drawable.buttom_style1_60)
                    publishBt.setTextColor(ContextCompat.getColor(context, R.color.white))
                } else {
                    publishBt.setBackgroundResource(R.drawable.buttom_style3_60)
                    publishBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Maps a whole-number mark to a label, where 0 and 1 share the same text. Any other value
     * leaves the current label unchanged.
     */
    private fun setStartBarText(starBarText: TextView, mark: Float) {
        if (mark == 0f) {
            starBarText.setText("非常不满意")
        } else if (mark == 1f) {
            starBarText.setText("非常不满意")
        } else if (mark == 2f) {
            starBarText.setText("不满意")
        } else if (mark == 3f) {
            starBarText.setText("一般")
        } else if (mark == 4f) {
            starBarText.setText("满意")
        } else if (mark == 5f) {
            starBarText.setText("非常满意")
        }
    }

    /**
     * Serializes the request object to raw bytes and posts them as an octet-stream body. The
     * loading dialog is shown on subscribe and dismissed on error, on a rejected response and on
     * completion.
     */
    private fun diagnoseInfo(diagnoseId: String) {
        val req = DiagnoseInfoReq.newBuilder().setDiagnoseId(diagnoseId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val callback: ResultCallbackListener<DiagnoseInfoResp> =
            object : ResultCallbackListener<DiagnoseInfoResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                override fun onNext(t: DiagnoseInfoResp) {
                    // When the shared handler returns false for the response's error code and
                    // message, the view updates are skipped and only the dialog is closed.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        loadingDialog?.dismiss()
                        return
                    }
                    try {
                        val data = t.data
                        // Saved here because `diagevaluation` needs it, and this is the only place
                        // it is set.
                        hospitalId = t.data.hospitalId
                        GlideLoadUtils.loadImage(
                            HttpMethodManger.fileUrl + "/" + data.employeePhoto,
                            doctorPhoto
                        )
                        doctorName.text = data.employeeName
                        doctorType.text = CommonUtils.getDoctorType(data.employeeType)
                        // The doctor id is converted only when the button is tapped, so this runs
                        // outside the surrounding try.
                        doctorBt.setOnClickListener(View.OnClickListener {
                            DoctorMainActivity.Start(
                                context,
                                data.employeeId.toInt()
                            )
                        })

                        hospitalAddress.text = data.hospitalName

                        // The publish listener is attached only after the details load, so a
                        // rating cannot be sent before `hospitalId` is known.
                        publishBt.setOnClickListener(View.OnClickListener {
                            // Checks the untrimmed length, while the submitted content is trimmed
                            // in `diagevaluation`.
                            if (inputText.text.length < 10) {
                                ToastManager.imageToastWarn("字数不能少于10个~")
                                return@OnClickListener
                            }
                            diagevaluation()
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }

        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the callbacks can update views directly.
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().getApiService().diagnoseInfo(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), callback
        )
    }

    private fun diagevaluation() {
        // The score is the star mark truncated to an int; with integer mode, 4.0 becomes 4.
        val req = DiagnoseEvaluationReq.newBuilder().setDiagnoseId(diagnoseId)
            .setHospitalId(hospitalId)
            .setScore(starBar1.starMark.toInt())
            .setContent(inputText.text.toString().trim()).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val callback: ResultCallbackListener<DiagnoseEvaluationResp> =
            object : ResultCallbackListener<DiagnoseEvaluationResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onNext(t: DiagnoseEvaluationResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        loadingDialog.dismiss()
                        return
                    }
                    try {
                        // Other screens listening for this event name can react to the new rating
                        // before this one closes.
                        sendEventMessage(MessageEvent("ConsultDiagnoseEvaluateSubmitSuccess"))
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onComplete() {
                    loadingDialog.dismiss()
                }
            }

        // Uses the same threading as the details request so that `finish` and the dialog calls run
        // on the main thread.
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().getApiService().diagevaluation(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), callback
        )
    }
}

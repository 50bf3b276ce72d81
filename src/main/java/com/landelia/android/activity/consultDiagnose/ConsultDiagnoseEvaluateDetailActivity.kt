/*
 * Shows the evaluation left on one diagnosis. The screen takes a diagnosis id from its launching
 * intent, posts it as a serialized protobuf request, and fills the star bar and text with the
 * score and content that come back. The avatar and nickname come from the locally stored user
 * message, not from the response. Start is the entry point that puts the id under the key initView
 * reads.
 */
package com.landelia.android.activity.consultDiagnose

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.StarBar
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose.GetDiagnoseEvaluationReq
import wellalia.Diagnose.GetDiagnoseEvaluationResp

//医诊评价
class ConsultDiagnoseEvaluateDetailActivity : BaseActivity() {
    /**
     * Stays empty until initView copies the intent extra into it, and getdiagevaluation sends
     * whatever this holds.
     */
    private var diagnoseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_consult_diagnose_evaluate_detail)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "评价详情"
        // A missing extra makes getStringExtra return null, and Kotlin's toString on a null yields
        // the text "null", which then becomes the id.
        diagnoseId = intent.getStringExtra("diagnoseId").toString()
        // Turns on touch, whole-star marks and a starting mark of 5, which the response score
        // replaces in onNext.
        findViewById<StarBar>(R.id.starBar1).setIsTouch(true)
        findViewById<StarBar>(R.id.starBar1).setIntegerMark(true)
        findViewById<StarBar>(R.id.starBar1).setStarMark(5f)
    }

    override fun initData() {
        getdiagevaluation(diagnoseId)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    //获取评价详情
    private fun getdiagevaluation(id:String) {
        val req = GetDiagnoseEvaluationReq.newBuilder()
            .setDiagnoseId(id)
            .build()
        // The request message is turned into raw bytes and sent as an octet-stream body.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"), req.toByteArray()
        )
        val resultCallbackListener: ResultCallbackListener<GetDiagnoseEvaluationResp> =
            object : ResultCallbackListener<GetDiagnoseEvaluationResp>() {
                // The loading dialog opens when the call is subscribed and is closed in onError,
                // in onComplete, or here when the result code is rejected.
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onNext(t: GetDiagnoseEvaluationResp) {
                    // HttpResultCallback.onNext judges the response's base code and message, and a
                    // false result returns before any view is filled.
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        loadingDialog?.dismiss()
                        return
                    }
                    // Any exception from reading the data or finding views is printed and
                    // swallowed, so the callback still finishes.
                    try {
                        val data = t.data
                        val userMessage = UserMessageManager.getUserMessage(context)
                        // The avatar URL is fileUrl, then "/", then headImg, so a null user
                        // message leaves "null" at the end of the path.
                        GlideLoadUtils.loadImage(
                            HttpMethodManger.fileUrl + "/" + userMessage?.headImg,
                            findViewById(R.id.userPhoto)
                        )
                        findViewById<TextView>(R.id.nameText).setText(userMessage?.nickname)
                        findViewById<StarBar>(R.id.starBar1).setStarMark(data.score)
                        findViewById<TextView>(R.id.contentText).setText(data.content)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // callbacks update views.
        val mObservable =
            HttpMethodManger.instances.apiService.getdiagevaluation(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(mObservable, resultCallbackListener)
    }

    companion object {
        fun Start(activity: Context?, diagnoseId: String) {
            // A null context ends the call without launching anything.
            if (activity == null) return
            val intent = Intent(activity, ConsultDiagnoseEvaluateDetailActivity::class.java)
            intent.putExtra("diagnoseId", diagnoseId)
            activity?.startActivity(intent)
        }
    }
}

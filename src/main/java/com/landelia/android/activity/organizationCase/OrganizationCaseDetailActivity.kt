/*
 * Shows one real case fetched by the id it was started with. Start puts the id in the intent,
 * initView reads it and hands the horizontal scroll view to OrganizationCaseViewManager, and
 * initData sends the request that eventually calls showData. realcaseinfo reads realCaseId, so it
 * depends on initView having run first. The loading dialog opens when the request subscribes and
 * closes on error or completion. showData fills the text, the before and after pictures and the
 * cards on the main thread.
 */
package com.landelia.android.activity.organizationCase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.organizationCase.view.OrganizationCaseViewManager
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Community

/**
 * One real case: its name, class and text, the pictures before and after, and the cards of its
 * scheme, doctor and hospital (OrganizationCaseViewManager).
 */
class OrganizationCaseDetailActivity : BaseActivity() {

    /**
     * Stays empty when the extra is missing, and the request is then still sent with an empty id.
     */
    private var realCaseId = ""
    /**
     * Created in initView; the ?. calls in showData do nothing while it is null.
     */
    private var organizationCaseViewManager: OrganizationCaseViewManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_organization_case_detail)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "案例详情"
        realCaseId = intent.getStringExtra("realCaseId") ?: ""
        organizationCaseViewManager = OrganizationCaseViewManager(activity)
        // The scheme, doctor and hospital cards are added inside this scroll view.
        organizationCaseViewManager?.initView(findViewById(R.id.horizontalScrollView))
    }

    override fun initData() {
        realcaseinfo()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    /**
     * Called only from onNext, after the base error code has passed HttpResultCallback.onNext.
     */
    private fun showData(t: Community.RealCaseInfoResp) {
        val data = t.data
        findViewById<TextView>(R.id.nameText).text = data.realCaseName
        findViewById<TextView>(R.id.classNameText).text = data.className
        findViewById<TextView>(R.id.contentText).text = data.text
        showPics(findViewById(R.id.preoperativeImg), data.preoperativePic)
        showPics(findViewById(R.id.postoperativeImg), data.postoperativePic)

        // Each card is added once, and only when its data is there.
        if (t.hasItem()) {
            organizationCaseViewManager?.setSchemeMessage(t.item)
        }
        if (!TextUtils.isEmpty(data.doctorId)) {
            organizationCaseViewManager?.setDoctorMessage(data)
        }
        if (!TextUtils.isEmpty(data.hospitalId)) {
            organizationCaseViewManager?.setHospitalMessage(data)
        }
    }

    /**
     * pics is a comma list of file-server paths: the first is shown, a tap previews them all.
     */
    private fun showPics(imageView: QMUIRadiusImageView, pics: String) {
        // With no pictures the view gets neither an image nor a click listener, so it keeps its
        // layout default.
        if (TextUtils.isEmpty(pics)) return
        // For "a.jpg,b.jpg" the view loads fileUrl + "/a.jpg", and a tap opens the preview on
        // index 0 with both paths, which StartForAllImage joins to fileUrl itself.
        val list = pics.split(",")
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + list[0], imageView)
        imageView.setOnClickListener {
            PreviewMainActivity.StartForAllImage(context, 0, list)
        }
    }

    private fun realcaseinfo() {
        val req = Community.RealCaseInfoReq.newBuilder()
            .setRealCaseId(realCaseId)
            .build()
        // The request goes as protobuf bytes in an octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        // The call runs on the io scheduler and results arrive on the main thread, so showData may
        // touch views.
        val observable = HttpMethodManger.instances.apiService.realcaseinfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, object : ResultCallbackListener<Community.RealCaseInfoResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: Community.RealCaseInfoResp) {
                // When the server reports an error, nothing is shown; the dialog still closes in
                // onComplete.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                showData(t)
            }

            override fun onError(e: Throwable) {
                loadingDialog?.dismiss()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        })
    }

    companion object {
        /**
         * context may be null, in which case the intent is built but no activity starts.
         */
        fun Start(context: Context?, realCaseId: String) {
            val intent = Intent(context, OrganizationCaseDetailActivity::class.java)
            intent.putExtra("realCaseId", realCaseId)
            context?.startActivity(intent)
        }
    }
}

/*
 * Shows a hospital's basic details in an inflated header and fills them from a server lookup.
 * `initView` binds the child views once, then `initData` sends the request built in
 * `hospitalInfo`. Results come back on the main thread and go to `bindData`, which sets texts,
 * builds the guarantee labels and attaches the click handlers. `bindData` writes through nullable
 * fields with safe calls, so data arriving before `initView` updates nothing.
 */
package com.landelia.android.activity.hospital.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.BottomDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Hospital

class HospitalHomeFragmentHeadView(val context: Activity) {

    var basicText1: TextView? = null
    var basicText2: TextView? = null
    var basicText3: TextView? = null
    var basicText4: TextView? = null
    var basicText5: TextView? = null
    var basicText6: TextView? = null
    var evaluateTittle: TextView? = null
    var safeguardView: LinearLayout? = null

    /**
     * Inflated with a null parent, so the root's XML layout params are not applied, and the owner
     * must add `view` to a container itself.
     */
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.view_fragment_hospital_home_head, null)

    var hospitalHomeFragmentHeadViewCallback: HospitalHomeFragmentHeadViewCallback? = null

    interface HospitalHomeFragmentHeadViewCallback {
        fun onItemClickCallback()
    }

    /**
     * Must run before `initData` and `isHaveEvaluate`, since both reach the views only through
     * these fields.
     */
    fun initView() {
        basicText1 = view.findViewById(R.id.basicText1)
        basicText2 = view.findViewById(R.id.basicText2)
        basicText3 = view.findViewById(R.id.basicText3)
        basicText4 = view.findViewById(R.id.basicText4)
        basicText5 = view.findViewById(R.id.basicText5)
        basicText6 = view.findViewById(R.id.basicText6)
        evaluateTittle = view.findViewById(R.id.evaluateTittle)
        safeguardView = view.findViewById(R.id.safeguardView)
    }

    fun initData(hospitalId: Int) {
        hospitalInfo(hospitalId)
    }

    /**
     * Shows the evaluation title when true and removes it from layout (GONE) when false; before
     * `initView` this does nothing.
     */
    fun isHaveEvaluate(visibility: Boolean) {
        evaluateTittle?.visibility = if (visibility) { View.VISIBLE } else { View.GONE }
    }

    fun initTempData() {}

    /**
     * Runs on the main thread via `observeOn` in `hospitalInfo`, which it needs because it touches
     * views and creates new ones.
     */
    private fun bindData(model: Hospital.HospitalInfo) {
        basicText1?.text = model.startTime
        basicText2?.text = model.serveTime
        basicText3?.text = model.intro

        // The level number is shown followed by a fixed suffix, and a tap opens a bottom dialog
        // with a string resource as its body.
        basicText6?.text = model.operationLevel.toString() + "级资质"
        basicText6?.setOnClickListener {
            val bottomDialog = BottomDialog(context)
            bottomDialog.init()
            val text = context.resources.getString(R.string.my_operation_explain)
            bottomDialog.setData("医院手术资质说明", text)
            bottomDialog.show()
        }

        // Whether the guarantee row shows depends on `serveGuaranteeIds`, but the label texts come
        // from `serveGuaranteeName`.
        if (!TextUtils.isEmpty(model.serveGuaranteeIds)) {
            safeguardView?.visibility = View.VISIBLE
            // Clearing first keeps a second bind from stacking duplicate labels.
            safeguardView?.removeAllViews()
            val splitNode = model.serveGuaranteeName.split(",")
            val drawable = ContextCompat.getDrawable(context, R.mipmap.gou_quan_icon1)
            // `setCompoundDrawables` draws with the drawable's current bounds, so they are set
            // here; the one instance is shared by every label.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            // One label per comma-separated name, so "A,B,C" gives three labels, with a 30dp right
            // margin on the first two only.
            for (index in 0 until splitNode.size) {
                val safeguardText = TextView(context)
                safeguardText.setCompoundDrawables(drawable, null, null, null)
                safeguardText.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(2)

                safeguardText.setTextColor(ContextCompat.getColor(context, R.color.black2))
                safeguardText.textSize = 13f
                safeguardText.text = splitNode[index]
                val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // No trailing margin after the last item
                if (index < splitNode.size - 1) {
                    layoutParams.setMargins(
                            0, 0, QMUIDisplayHelper.dpToPx(30), 0)
                }
                safeguardText.layoutParams = layoutParams
                safeguardView?.addView(safeguardText)
            }
        } else {
            safeguardView?.visibility = View.GONE
        }

        basicText4?.setOnClickListener {
            // The comma-joined image list is split and handed to the preview screen, which opens
            // at position 0; an empty value gives a one-element list holding "".
            val businessLicenseImgNode = model.businessLicenseImg.toString().split(",")
            PreviewMainActivity.StartForAllImage(context, 0, businessLicenseImgNode)
        }
        basicText5?.setOnClickListener {
            val qualificationImgNode = model.qualificationImg.toString().split(",")
            PreviewMainActivity.StartForAllImage(context, 0, qualificationImgNode)
        }
    }

    /**
     * Sends the request body as raw protobuf bytes typed application/octet-stream.
     */
    private fun hospitalInfo(hospitalId: Int) {
        val req = Hospital.GetHospitalInfoReq.newBuilder()
                .setHospitalId(hospitalId)
                .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Hospital.GetHospitalInfoResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Hospital.GetHospitalInfoResp) {
                // A false return from the shared result check stops here, so the header keeps
                // whatever it showed before.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                bindData(t.data)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }
        }
        // The network call runs on the IO scheduler and the callbacks come back on the Android
        // main thread.
        val observable = HttpMethodManger.getInstances().getApiService().hospitalInfo(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }
}

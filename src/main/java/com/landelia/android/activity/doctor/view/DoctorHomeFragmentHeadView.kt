/*
 * Builds the header section of a doctor's home screen: it inflates a layout, then sends two
 * protobuf requests keyed by a doctor id and fills the views from the replies. Callers must call
 * initView before initData. The binding methods write through the view fields that initView looks
 * up, and until then those fields are null and the safe calls skip silently. currentDoctorMsg
 * keeps the latest profile reply, and the certificate click handlers read it again later. Taps on
 * hospital items are passed up through doctorHomeFragmentHeadViewCallback.
 */
package com.landelia.android.activity.doctor.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.LocationUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Doctor
import wellalia.Hospital

@SuppressLint("SetTextI18n")
class DoctorHomeFragmentHeadView(val context: Context) {
    val layoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with a null parent, so the root's layout params take effect only once the caller
     * attaches `view` to a container.
     */
    val view = layoutInflater.inflate(R.layout.view_fragment_doctor_home_head, null)
    /**
     * Stays 0 until initData stores the real id, and both requests read it when they are built.
     */
    private var doctorId = 0
    /**
     * Set only after a successful profile reply. The click lambdas in bindData read it when
     * tapped, not when bound, so they always use the most recent value.
     */
    private var currentDoctorMsg: Doctor.DoctorInfo? = null
    var basicText1: TextView? = null
    var basicText2: TextView? = null
    var basicText3: TextView? = null
    var basicText4: TextView? = null
    var basicText5: TextView? = null
    var basicText6: TextView? = null
    var basicText7: TextView? = null
    var basicText5View: LinearLayout? = null
    var basicText6View: LinearLayout? = null
    var basicText7View: LinearLayout? = null
    var hospitalLinear: LinearLayout? = null
    var evaluateTittle: TextView? = null
    /**
     * Optional. If it is null, the message action on a hospital item does nothing.
     */
    var doctorHomeFragmentHeadViewCallback: DoctorHomeFragmentHeadViewCallback? = null

    fun initView() {
        basicText1 = view.findViewById(R.id.basicText1)
        basicText2 = view.findViewById(R.id.basicText2)
        basicText3 = view.findViewById(R.id.basicText3)
        basicText4 = view.findViewById(R.id.basicText4)
        basicText5 = view.findViewById(R.id.basicText5)
        basicText6 = view.findViewById(R.id.basicText6)
        basicText7 = view.findViewById(R.id.basicText7)
        basicText5View = view.findViewById(R.id.basicText5View)
        basicText6View = view.findViewById(R.id.basicText6View)
        basicText7View = view.findViewById(R.id.basicText7View)
        hospitalLinear = view.findViewById(R.id.hospitalLinear)
        evaluateTittle = view.findViewById(R.id.evaluateTittle)
    }

    /**
     * Stores the id first because doctorInfo and hospitalList read the field. The two requests run
     * independently, so their replies may bind in either order.
     */
    fun initData(doctorId: Int) {
        this.doctorId = doctorId
        doctorInfo()
        hospitalList()
    }

    fun isHaveEvaluate(isHaveEvaluate: Boolean) {
        // GONE, unlike INVISIBLE, also frees the title's space in the layout.
        evaluateTittle?.visibility = if (isHaveEvaluate) View.VISIBLE else View.GONE
    }

    /**
     * Runs on the main thread after a successful profile reply. Each of the three image rows is
     * hidden when its field is empty and shown with a preview click handler otherwise.
     */
    private fun bindData() {
        basicText1?.text = currentDoctorMsg?.name
        basicText2?.text = "${currentDoctorMsg?.wordedNum}年"
        basicText3?.text = currentDoctorMsg?.goodAtProjectsName
        basicText4?.text = currentDoctorMsg?.intro
        if (TextUtils.isEmpty(currentDoctorMsg?.certificateImg)) {
            basicText5View?.visibility = View.GONE
        } else {
            basicText5View?.visibility = View.VISIBLE
            basicText5?.setOnClickListener {
                // The field holds a comma-separated string, so "a.jpg,b.jpg" becomes ["a.jpg",
                // "b.jpg"], and the preview opens at index 0, the first image.
                val list = currentDoctorMsg?.certificateImg.toString().split(",")
                PreviewMainActivity.StartForAllImage(context, 0, list)
            }
        }
        if (TextUtils.isEmpty(currentDoctorMsg?.jobCertificateImg)) {
            basicText6View?.visibility = View.GONE
        } else {
            basicText6View?.visibility = View.VISIBLE
            basicText6?.setOnClickListener {
                val list = currentDoctorMsg?.jobCertificateImg.toString().split(",")
                PreviewMainActivity.StartForAllImage(context, 0, list)
            }
        }
        if (TextUtils.isEmpty(currentDoctorMsg?.honorImg)) {
            basicText7View?.visibility = View.GONE
        } else {
            basicText7View?.visibility = View.VISIBLE
            basicText7?.setOnClickListener {
                val list = currentDoctorMsg?.honorImg.toString().split(",")
                PreviewMainActivity.StartForAllImage(context, 0, list)
            }
        }
    }

    /**
     * 绑定列表数据
     * */
    private fun bindHospitalListData(list: List<Hospital.HospitalInfo>) {
        // Every item gets the screen width minus 50dp. For example, a 1080px screen at density 3
        // gives 1080 − 150 = 930px.
        val contentWidth = QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(50)
        // Clears the old items so that a repeated reply replaces the list instead of appending to
        // it.
        hospitalLinear?.removeAllViews()
        for (model in list) {
            val itemView = DoctorHomeHospitalItemView(context)
            itemView.initView()
            itemView.initData(model)
            val layoutParams = LinearLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The item equal to the last element gets a 16dp right margin. The others get no
            // margins.
            if (model == list[list.size - 1]) {
                layoutParams.setMargins(0, 0, QMUIDisplayHelper.dpToPx(16), 0)
            }
            itemView.view.layoutParams = layoutParams
            // Forwards the item's message action upward with the same hospital model.
            itemView.doctorHomeHospitalItemViewCallback = (object : DoctorHomeHospitalItemView.DoctorHomeHospitalItemViewCallback {
                override fun onToMessage(model: Hospital.HospitalInfo) {
                    doctorHomeFragmentHeadViewCallback?.onHospitalToMsg(model)
                }
            })
            hospitalLinear?.addView(itemView.view)
        }
    }

    /**
     * 医生详情
     * */
    private fun doctorInfo() {
        val httpRequest = Doctor.GetDoctorInfoReq.newBuilder()
                .setEmployeeId(doctorId)
                .build()
        // The body is the raw protobuf bytes sent as application/octet-stream.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), httpRequest.toByteArray())
        val resultCallbackListener = object : ResultCallbackListener<Doctor.GetDoctorInfoResp>() {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(model: Doctor.GetDoctorInfoResp) {
                // When HttpResultCallback.onNext returns false, the method returns early, so
                // neither currentDoctorMsg nor the views change.
                if (!HttpResultCallback.onNext(model.base.errCode, model.base.errMsg)) return
                currentDoctorMsg = model.data
                bindData()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        }
        // The request runs on the IO scheduler and results arrive on the main thread, which
        // bindData needs because it touches views.
        val observable = HttpMethodManger.getInstances().apiService
                .doctorInfo(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }

    private fun hospitalList() {
        val httpRequest = Hospital.GetHospitalListReq.newBuilder()
        // Asks only for page 1 with size 100, in one request, so no further pages are fetched.
        httpRequest.page = 1
        httpRequest.size = 100
        httpRequest.employeeId = doctorId
        // Coordinates are sent only when both cached GPS values are above zero. Then sortType
        // becomes 3, longitude goes in `longitude` and latitude goes in `dimensionality`.
        // Otherwise these fields are left at their builder defaults.
        if (LocationUtils.latitudeGps > 0 && LocationUtils.longitudeGps > 0) {
            httpRequest.sortType = 3
            httpRequest.longitude = LocationUtils.longitudeGps.toString()
            httpRequest.dimensionality = LocationUtils.latitudeGps.toString()
        }
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), httpRequest.build().toByteArray())
        val resultCallbackListener = object : ResultCallbackListener<Hospital.GetHospitalListResp>() {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(model: Hospital.GetHospitalListResp) {
                if (!HttpResultCallback.onNext(model.base.errCode, model.base.errMsg)) return
                // An exception thrown while building the item views is printed here and does not
                // reach onError.
                try {
                    bindHospitalListData(model.dataList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        }
        val observable = HttpMethodManger.getInstances().apiService
                .hospitalList(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }

    /**
     * The host implements this interface to handle the message action of a hospital item.
     */
    interface DoctorHomeFragmentHeadViewCallback {
        fun onHospitalToMsg(model: Hospital.HospitalInfo)
    }
}

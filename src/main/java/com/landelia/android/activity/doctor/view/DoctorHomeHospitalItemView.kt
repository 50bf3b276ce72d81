/*
 * Builds one hospital card: it inflates the card layout with no parent, fills the photo, name,
 * grade and address from one hospital record, and sends taps to the right place. Tapping the photo
 * or the name opens the hospital page, the address opens a map, the call button opens the dialer
 * and the message button goes to the callback. initView must run before initData, because initData
 * reaches every view through ?. calls and skips any view that is still null, which leaves the card
 * blank without an error. The message listener reads the callback only when it is tapped, so the
 * callback can be set before or after initData.
 */
package com.landelia.android.activity.doctor.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Hospital

class DoctorHomeHospitalItemView constructor(context: Context) {

    val context: Context

    val layoutInflater: LayoutInflater

    val view: View

    var hospitalPhoto: QMUIRadiusImageView? = null

    var hospitalName: TextView? = null

    var hospitalGrade: TextView? = null

    var callBt: ImageView? = null

    var messageBt: ImageView? = null

    var hospitalAddress: TextView? = null

    init {
        this.context = context
        this.layoutInflater = LayoutInflater.from(context)
        // The layout is inflated with a null root, so its root layout params take effect only when
        // the caller adds view to a parent.
        this.view = layoutInflater.inflate(R.layout.view_doctor_home_hospital_item_view, null)
    }

    fun initView() {
        hospitalPhoto = view.findViewById(R.id.hospitalPhoto)
        hospitalName = view.findViewById(R.id.hospitalName)
        hospitalGrade = view.findViewById(R.id.hospitalGrade)
        callBt = view.findViewById(R.id.callBt)
        messageBt = view.findViewById(R.id.messageBt)
        hospitalAddress = view.findViewById(R.id.hospitalAddress)
    }

    fun initData(model: Hospital.HospitalInfo) {
        // The image URL is the file base URL, a "/" and then logoImg; for example, base b and
        // logoImg a.png give b/a.png.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.logoImg, hospitalPhoto)
        hospitalName?.text = model.name
        hospitalGrade?.text = "综合评分" + model.grade
        hospitalAddress?.text = model.addr
        // A tap on the photo is passed to the name view, so both share the single navigation
        // listener set just below; performClick does nothing while hospitalName is null.
        hospitalPhoto?.setOnClickListener { hospitalName?.performClick() }
        hospitalName?.setOnClickListener {
            HospitalMainActivity.Start(context, model.id)
        }
        hospitalAddress?.setOnClickListener {
            LocationMapActivity.Start(context, model.name, model.addr, model.coordinate)
        }
        callBt?.setOnClickListener {
            // A null or empty contactWay shows an error toast and returns before any dial intent
            // is built.
            if (TextUtils.isEmpty(model.contactWay)) {
                ToastManager.imageToastError("获取不到医院的电话")
                return@setOnClickListener
            }
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${model.contactWay}")
            context.startActivity(intent)
        }
        // With no callback set, a tap on the message button does nothing.
        messageBt?.setOnClickListener { doctorHomeHospitalItemViewCallback?.onToMessage(model) }
    }

    var doctorHomeHospitalItemViewCallback: DoctorHomeHospitalItemViewCallback? = null

    interface DoctorHomeHospitalItemViewCallback {
        fun onToMessage(model: Hospital.HospitalInfo)
    }
}

/*
 * Fills a horizontally scrolling row with up to three cards about a real case: the scheme
 * (project) card, the doctor card and the institution card. initView must run first; it inflates
 * all three cards, sizes them and caches their child views in fields. Each set…Message call then
 * appends its card to the stored container, binds one model's data into the cached views and wires
 * a click that opens the matching detail screen. Cards appear in the order in which the setters
 * are called.
 */
package com.landelia.android.activity.organizationCase.view

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community
import wellalia.Project

/**
 * Every view field stays null until initView runs, so a setter called earlier does nothing apart
 * from the inflater work done in init.
 */
class OrganizationCaseViewManager(val activity: Activity) {
    private val layoutInflater: LayoutInflater

    /**
     * Row that the cards are appended to; it is only assigned in initView.
     */
    private var horizontalScrollView: LinearLayout? = null


    /**
     * Scheme card; the four fields below are its children, found once in initView.
     */
    private var view1: View? = null

    private var schemeImg: QMUIRadiusImageView? = null

    private var schemeNameText: TextView? = null
    private var schemeDescribeText: TextView? = null
    private var schemeCountTexts: TextView? = null
    private var priceText1: TextView? = null

    /**
     * Doctor card and its child views.
     */
    private var view2: View? = null
    private var doctorImg: QMUIRadiusImageView? = null
    private var doctorNameText: TextView? = null
    private var doctorTypeText: TextView? = null
    private var schemeCountText: TextView? = null
    private var doctorSpecialityText: TextView? = null
    private var doctorAddressText: TextView? = null


    /**
     * Institution card and its child views.
     */
    private var view3: View? = null
    private var organizationImg: QMUIRadiusImageView? = null
    private var organizationNameText: TextView? = null
    private var organizationDescribeText: TextView? = null
    private var organizationAddressText: TextView? = null

    init {
        layoutInflater = LayoutInflater.from(activity)
    }


    /**
     * Each card is inflated with a null parent, so its layout params are set here by hand. Without
     * a parent, the root attributes of the layout file are not applied.
     */
    fun initView(horizontalScrollView: LinearLayout) {
        // Makes each card 60dp narrower than the screen. For example, on a 1080px screen at
        // density 3, 60dp is 180px, giving 900px cards.
        val mWidth = QMUIDisplayHelper.getScreenWidth(activity) - QMUIDisplayHelper.dpToPx(60)
        this.horizontalScrollView = horizontalScrollView

        //方案
        view1 = layoutInflater.inflate(R.layout.layout_organization_view1, null)
        var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The scheme card and the institution card get only a 16dp left margin. The doctor card
        // below also gets 16dp on the right.
        params.setMargins(QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(4), 0, QMUIDisplayHelper.dpToPx(4))
        view1?.layoutParams = params

        schemeImg = view1?.findViewById(R.id.schemeImg)
        schemeNameText = view1?.findViewById(R.id.schemeNameText)
        schemeDescribeText = view1?.findViewById(R.id.schemeDescribeText)
        schemeCountTexts = view1?.findViewById(R.id.schemeCountTexts)
        priceText1 = view1?.findViewById(R.id.priceText1)


        //医生
        view2 = layoutInflater.inflate(R.layout.layout_organization_view2, null)
        var params1: LinearLayout.LayoutParams = LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        params1.setMargins(QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(4), QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(4))
        view2?.layoutParams = params1

        doctorImg = view2?.findViewById(R.id.doctorImg)
        doctorNameText = view2?.findViewById(R.id.doctorNameText)
        doctorTypeText = view2?.findViewById(R.id.doctorTypeText)
        schemeCountText = view2?.findViewById(R.id.schemeCountText)
        doctorSpecialityText = view2?.findViewById(R.id.doctorSpecialityText)
        doctorAddressText = view2?.findViewById(R.id.doctorAddressText)


        //机构
        view3 = layoutInflater.inflate(R.layout.layout_organization_view3, null)
        var params2: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        params2.setMargins(QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(4), 0, QMUIDisplayHelper.dpToPx(4))
        view3?.layoutParams = params2
        organizationImg = view3?.findViewById(R.id.organizationImg)
        organizationNameText = view3?.findViewById(R.id.organizationNameText)
        organizationDescribeText = view3?.findViewById(R.id.organizationDescribeText)
        organizationAddressText = view3?.findViewById(R.id.organizationAddressText)
    }

    fun initData() {

    }

    /**
     * Appends the doctor card to the row. A view can have only one parent, so calling this twice
     * without a fresh initView would add the same view again, which Android rejects with an
     * IllegalStateException.
     */
    fun setDoctorMessage(model: Community.RealCaseInfo) {
        horizontalScrollView?.addView(view2)

        // The avatar field is treated as a relative path and joined to the file host with a slash.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.doctorAvatar, doctorImg)
        doctorNameText?.text = model.doctorName
        doctorTypeText?.text = CommonUtils.getDoctorType(model.doctorType)
        schemeCountText?.text = CommonUtils.getCountStyle1(model.doctorCaseNum) + "个案例"
        doctorSpecialityText?.text = model.goodAtName

        // NoMultipleClickListener wraps the click so the doctor screen is opened from
        // onNoMultipleClick; the id is converted to Int for the Start call.
        view2?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                DoctorMainActivity.Start(activity, model.doctorId.toInt())
            }
        })
    }

    /**
     * Appends the institution card and binds its logo, name, case count and location line.
     */
    fun setHospitalMessage(model: Community.RealCaseInfo) {
        horizontalScrollView?.addView(view3)

        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.hospitalLogo, organizationImg)

        organizationNameText?.text = model.hospitalName
        organizationDescribeText?.text = CommonUtils.getCountStyle1(model.hospitalCaseNum) + "个真人案例"
        // City and distance are joined with two spaces. The distance text is computed by
        // LocationUtils from the model's coordinate.
        organizationAddressText?.text = model.hospitalCity + "  " + LocationUtils.getDistanceStr(model.coordinate)

        view3?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                HospitalMainActivity.Start(activity, model.hospitalId.toInt())
            }
        })
    }

    /**
     * Appends the scheme card. The name, count and price lines depend on itemProperty, while the
     * hospital line and the click handler are set for every value.
     */
    fun setSchemeMessage(model: Project.ProjectBaseItem) {
        horizontalScrollView?.addView(view1)


        if (!TextUtils.isEmpty(model.itemPicturePath)) {
            // Only the first entry of a comma-separated list is loaded; for example, "a.jpg,b.jpg"
            // loads "a.jpg".
            val str = model.itemPicturePath.split(",")[0]
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + str, schemeImg)
        }

        // Any itemProperty other than 1, 2 or 3 leaves the name, count and price views as they
        // were inflated.
        when (model.itemProperty) {
            1 ->  {
                val str = "【" + model.kindName + "】" + model.itemName
                CommonUtils.showProductName(schemeNameText, str)
                schemeCountTexts?.visibility = View.VISIBLE
                schemeCountTexts?.text = "本院有" + model.hospitalProjectCount + "个【" + model.kindName + "】方案"
                priceText1?.text = CommonUtils.getPriceStyle1(model.minPrice)
            }
            2 -> {

                val str = "【" + model.kindName + "】" + model.itemName
                CommonUtils.showProductName(schemeNameText, str)
                schemeCountTexts?.visibility = View.VISIBLE
                schemeCountTexts?.text = "面诊定制专属方案"
                // A range is shown only when both ends are present; otherwise a fixed error label
                // is shown.
                if (!TextUtils.isEmpty(model.minPrice) && !TextUtils.isEmpty(model.maxPrice)) {
                    // The decimals are dropped by splitting at the first dot. For example,
                    // "1200.50" becomes "1200"; the round trip through toInt also turns "0500"
                    // into "500". A non-numeric integer part throws NumberFormatException.
                    val min = model.minPrice.split(".")[0].toInt().toString()
                    val max = model.maxPrice.split(".")[0].toInt().toString()
                    priceText1?.text = CommonUtils.getPriceRangeStyle1(min, max)
                } else {
                    priceText1?.text = "价格错误"
                }
            }
            3 -> { //套餐项目
                val str = "【套餐】" + model.itemName
                CommonUtils.showProductName(schemeNameText, str)
                // INVISIBLE hides the count line but keeps its space, so the card height stays the
                // same as for the other types.
                schemeCountTexts?.visibility = View.INVISIBLE
                priceText1?.text = CommonUtils.getPriceStyle1(model.minPrice)
            }
        }

        schemeDescribeText?.text = model.hospitalName
        // The detail screen receives the item id together with itemProperty, so it knows which of
        // the three kinds it is opening.
        view1?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                StoreDetailsMainActivity.Start(
                    activity,
                    model.itemId,
                    model.itemProperty
                )
            }
        })
    }
}

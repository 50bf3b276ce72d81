/*
 * Fills one hospital row of the search list from an Appsearch.SearchListHospital and makes a tap
 * open HospitalMainActivity for its hospitalId. setData writes the name, photo, score,
 * certification text, review count, address and distance, and turns the model's kinds list into
 * labels. isShowLine toggles the bottom separator and keeps its space when it is hidden.
 */
package com.landelia.android.activity.search.adapter.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.util.ArrayList

import wellalia.Appsearch

class SearchHospitalViewHolder(itemView: View) : SearchBaseViewHolder(itemView) {
    companion object {
        val viewId: Int
            get() = R.layout.item_search_hospital_item
    }

    val hospitalPhoto: QMUIRadiusImageView =
        itemView.findViewById(R.id.hospitalPhoto)
    val hospitalName: TextView = itemView.findViewById(R.id.hospitalName)
    val hospitalAccreditationIcon: ImageView =
        itemView.findViewById(R.id.hospitalAccreditationIcon)
    val hospitalGrade: TextView = itemView.findViewById(R.id.hospitalGrade)
    val hospitalCertification: TextView = itemView.findViewById(R.id.hospitalCertification)
    val hospitalEvaluateCount: TextView = itemView.findViewById(R.id.hospitalEvaluateCount)
    val hospitalAddress: TextView = itemView.findViewById(R.id.hospitalAddress)
    val hospitalDistance: TextView = itemView.findViewById(R.id.hospitalDistance)
    val hospitalLabelsView: LabelsView = itemView.findViewById(R.id.hospitalLabelsView)
    val bottomViewLine: View = itemView.findViewById(R.id.bottomViewLine)

    fun isShowLine(isShow: Boolean) {
        if (isShow) {
            bottomViewLine.visibility = View.VISIBLE
        } else {
            bottomViewLine.visibility = View.INVISIBLE
        }
    }

    fun setData(model: Appsearch.SearchListHospital) {
        hospitalName.text = model.hospitalName
        // Same URL rule as the other rows: the base file URL, a slash, then the icon path.
        GlideLoadUtils.loadImage(
            HttpMethodManger.fileUrl.toString() + "/" + model.icon,
            hospitalPhoto
        )
        hospitalGrade.text = model.score.toString()
        hospitalCertification.text = CommonUtils.getCertificationStr(model.level)
        // The review count is formatted by getCountStyle1 and followed by 条评论.
        hospitalEvaluateCount.text = CommonUtils.getCountStyle1(model.evaluateNumber) + "条评论"
        hospitalAddress.text = model.address
        // A fresh list is built on each bind, with one label per kind made of the kind name, the
        // count and 人; e.g. kindName 双眼皮 with count 12 gives 双眼皮12人, and an empty kinds list
        // yields no labels.
        val list = ArrayList<String>()
        for (item in model.getKindsList()) {
            list.add(item.kindName.toString() + item.count.toString() + "人")
        }

        hospitalDistance.text=LocationUtils.getDistanceStr(model.hospitalCoordinate)
        hospitalLabelsView.setLabels(list)

        // The listener is set again on each bind, so a recycled row opens the hospital it
        // currently shows.
        itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                HospitalMainActivity.Start(itemView.context,model.hospitalId)
            }
        })
    }
}

/*
 * Fills one doctor row of the search list from an Appsearch.SearchListDoctor and makes the row
 * open that doctor's page. The fields look up the row's views once, when the holder is built.
 * setData then writes every text, the photo and a status badge each time the row is bound, and
 * replaces the click listener so it captures the model currently shown. isShowLine only toggles
 * the separator at the row's bottom, and viewId names the layout whose ids these fields expect.
 */
package com.landelia.android.activity.search.adapter.viewHolder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Appsearch

class SearchDoctorViewHolder(itemView: View) : SearchBaseViewHolder(itemView) {
    companion object {
        val viewId: Int
            get() = R.layout.item_search_doctor_item
    }

    /**
     * Each lookup runs once at construction. itemView must come from a layout with these ids,
     * because a missing id returns null and assigning null to these non-null types makes
     * construction fail.
     */
    val doctorPhoto: QMUIRadiusImageView =
        itemView.findViewById(R.id.doctorPhoto)
    val doctorName: TextView = itemView.findViewById(R.id.doctorName)
    val doctorPosition: TextView = itemView.findViewById(R.id.doctorPosition)
    val doctorLineState: TextView = itemView.findViewById(R.id.doctorLineState)
    val hospitalName: TextView = itemView.findViewById(R.id.hospitalName)
    val ageLimitText: TextView = itemView.findViewById(R.id.ageLimitText)
    val distanceText: TextView = itemView.findViewById(R.id.distanceText)
    val gradeText: TextView = itemView.findViewById(R.id.gradeText)
    val gradeStrText: TextView = itemView.findViewById(R.id.gradeStrText)
    val goodText:TextView = itemView.findViewById(R.id.goodText)
    val bottomViewLine: View = itemView.findViewById(R.id.bottomViewLine)

    /**
     * INVISIBLE rather than GONE keeps the separator's space, so the row has the same height with
     * or without the line.
     */
    fun isShowLine(isShow: Boolean) {
        if (isShow) {
            bottomViewLine.visibility = View.VISIBLE
        } else {
            bottomViewLine.visibility = View.INVISIBLE
        }
    }

    fun setData(model: Appsearch.SearchListDoctor) {
        // The icon path is appended to the file server base after a slash, so an icon of a/b.png
        // loads from the base followed by /a/b.png.
        GlideLoadUtils.loadImage(
            HttpMethodManger.fileUrl.toString() + "/" + model.icon,
            doctorPhoto
        )
        doctorName.text = model.name
        doctorPosition.text = CommonUtils.getDoctorType(model.jobTitle)
        // Status picks the badge: 1 shows 在线 and 2 shows 面诊中, both with the circle_4 dot, and 3
        // shows 可预约 with circle_2; any other value hides the badge with GONE so it takes no space.
        when (model.status) {
            1 -> {
                doctorLineState.visibility = View.VISIBLE
                doctorLineState.text = "在线"
                val drawable: Drawable? =
                    ContextCompat.getDrawable(doctorLineState.context, R.drawable.circle_4)
                drawable?.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                ) //必须设置图片的大小否则不显示
                doctorLineState.setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                ) //setCompoundDrawables 这里设置的4个参数 可上下左右；也可以是xml文件，不过要在 background的Shape文件上添加
            }
            2 -> {
                doctorLineState.visibility = View.VISIBLE
                doctorLineState.text = "面诊中"
                val drawable: Drawable? =
                    ContextCompat.getDrawable(doctorLineState.context, R.drawable.circle_4)
                drawable?.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                ) //必须设置图片的大小否则不显示
                doctorLineState.setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                ) //setCompoundDrawables 这里设置的4个参数 可上下左右；也可以是xml文件，不过要在 background的Shape文件上添加
            }
            3 -> {
                doctorLineState.visibility = View.VISIBLE
                doctorLineState.text = "可预约"
                val drawable: Drawable? =
                    ContextCompat.getDrawable(doctorLineState.context, R.drawable.circle_2)
                drawable?.setBounds(
                    0,
                    0,
                    drawable.minimumWidth,
                    drawable.minimumHeight
                ) //必须设置图片的大小否则不显示
                doctorLineState.setCompoundDrawables(
                    drawable,
                    null,
                    null,
                    null
                ) //setCompoundDrawables 这里设置的4个参数 可上下左右；也可以是xml文件，不过要在 background的Shape文件上添加
            }
            else -> doctorLineState.visibility = View.GONE
        }

        distanceText.text = LocationUtils.getDistanceStr(model.hospitalCoordinate)
        // Years of practice are wrapped in fixed text, e.g. workAge 5 gives 从业5年.
        ageLimitText.text = "从业" + model.workAge + "年"
        gradeText.text = model.itemScore.toString()
        // Only the service and scheme counts come from the model, while the 98% rating is part of
        // the literal; e.g. serviceNumber 120 and schemeNumber 8 give 项目评分98%  服务人数120  提供方案8.
        gradeStrText.text =
            "项目评分98%  服务人数" + model.serviceNumber + "  提供方案" + model.schemeNumber
        hospitalName.text = model.hospitalName

        // The speciality text follows the 擅长： prefix unchanged.
        goodText.text="擅长："+model.beGoodAt

        // A new listener is set on every bind, so a recycled row opens the doctor it now shows,
        // identified by doctorId.
        itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                DoctorMainActivity.Start(itemView.context,model.doctorId)
            }
        })
    }
}

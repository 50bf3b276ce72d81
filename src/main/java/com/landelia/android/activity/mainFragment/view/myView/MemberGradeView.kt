/*
 * Shows a member grade badge: the constructor inflates layout_my_member_grade and keeps its
 * container, background, icon and label. gradeStyle then restyles those views for a numeric grade.
 * Grade 0 hides the badge, while grades 1 to 6 show it with the matching background drawable, icon
 * and text color.
 */
package com.landelia.android.activity.mainFragment.view.myView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R

/**
 * @Description 会员等级
 */
class MemberGradeView : LinearLayout {
    var vipGradeView: RelativeLayout? = null
    var vipTagBg: View? = null
    var vipTagIcon: ImageView? = null
    var vipTagText: TextView? = null

    constructor(context: Context) : this(context, null)
    /**
     * Both constructors end here, so the badge layout is inflated and attached once per instance,
     * whether built in code or from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initView(context)
    }

    /**
     * Inflating with a null parent drops the root's own layout attributes, so addView attaches it
     * with this LinearLayout's default parameters. A field whose id is missing stays null, and
     * later safe calls then skip that view.
     */
    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_my_member_grade, null)
        vipGradeView = view?.findViewById(R.id.vipGradeView);
        vipTagBg = view?.findViewById(R.id.vipTagBg)
        vipTagIcon = view?.findViewById(R.id.vipTagIcon)
        vipTagText = view?.findViewById(R.id.vipTagText)
        this.addView(view)
    }

    /**
     * The label text is set first for every grade, even grade 0 where the badge is hidden.
     */
    public fun gradeStyle(grade: Int, gradeText: String) {
        vipTagText?.text = gradeText
        // A grade outside 0 to 6 matches no branch, so visibility, background, icon and color stay
        // as a previous call left them; gradeStyle(7, text) after gradeStyle(2, text) keeps the
        // grade 2 look with the new text.
        when (grade) {
            0 -> {
                vipGradeView?.visibility = View.GONE
            }
            1 -> {
                vipGradeView?.visibility = View.VISIBLE
                vipTagBg?.setBackgroundResource(R.drawable.four_doctor_icon_bg1)
                vipTagIcon?.setImageResource(R.mipmap.vip_icon_s1)
                vipTagText?.setTextColor(ContextCompat.getColor(context, R.color.doctor_grade_text_color1))
            }
            2 -> {
                vipGradeView?.visibility = View.VISIBLE
                vipTagBg?.setBackgroundResource(R.drawable.four_doctor_icon_bg2)
                vipTagIcon?.setImageResource(R.mipmap.vip_icon_s2)
                vipTagText?.setTextColor(ContextCompat.getColor(context, R.color.doctor_grade_text_color2))
            }
            3 -> {
                vipGradeView?.visibility = View.VISIBLE
                vipTagBg?.setBackgroundResource(R.drawable.four_doctor_icon_bg3)
                vipTagIcon?.setImageResource(R.mipmap.vip_icon_s3)
                vipTagText?.setTextColor(ContextCompat.getColor(context, R.color.doctor_grade_text_color3))
            }
            4 -> {
                vipGradeView?.visibility = View.VISIBLE
                vipTagBg?.setBackgroundResource(R.drawable.four_doctor_icon_bg4)
                vipTagIcon?.setImageResource(R.mipmap.vip_icon_s4)
                vipTagText?.setTextColor(ContextCompat.getColor(context, R.color.doctor_grade_text_color4))
            }
            5 -> {
                vipGradeView?.visibility = View.VISIBLE
                vipTagBg?.setBackgroundResource(R.drawable.four_doctor_icon_bg5)
                vipTagIcon?.setImageResource(R.mipmap.vip_icon_s5)
                vipTagText?.setTextColor(ContextCompat.getColor(context, R.color.doctor_grade_text_color5))
            }
            6 -> {
                vipGradeView?.visibility = View.VISIBLE
                vipTagBg?.setBackgroundResource(R.drawable.four_doctor_icon_bg6)
                vipTagIcon?.setImageResource(R.mipmap.vip_icon_s6)
                vipTagText?.setTextColor(ContextCompat.getColor(context, R.color.doctor_grade_text_color6))
            }
        }
    }
}

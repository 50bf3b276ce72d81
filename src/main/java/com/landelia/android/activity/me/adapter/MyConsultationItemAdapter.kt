/*
 * Binds DiagnoseList records into consultation rows of a RecyclerView and sends each tap back to
 * the host through a callback. setData replaces the rows and addData appends to them, and both
 * redraw the whole list. onBindViewHolder branches first on diagType and then on status. Each
 * branch sets the state label, its colour, which of the two buttons show and what they do, and
 * fills the doctor or hospital area through the holder's helper methods. Rows are recycled, so
 * every branch has to set again whatever an earlier binding may have left on the same views.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.text.SimpleDateFormat

import wellalia.Diagnose.DiagnoseList

/***
 * 个人中心 -> 我的面诊 列表类
 */
class MyConsultationItemAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Optional listener; every tap calls it with a safe call, so while it is null, taps do
     * nothing.
     */
    var myConsultationItemAdapterCallback: MyConsultationItemAdapterCallback? = null
    var layoutInflater = LayoutInflater.from(context)
    /**
     * Owned by the adapter: setData and addData copy the caller's items into it instead of keeping
     * the caller's list, so later changes to that list only show after another call.
     */
    var list: ArrayList<DiagnoseList>
    /**
     * Colours are resolved once when the adapter is built: yellow marks waiting or queued states,
     * gray marks cancelled or missed states and secondary text, and blue marks finished ones.
     */
    val yellow = ContextCompat.getColor(context, R.color.yellow3)
    val gray = ContextCompat.getColor(context, R.color.gray2)
    val blue = ContextCompat.getColor(context, R.color.font_color1)

    /**
     * An empty argument clears every row; notifyDataSetChanged then rebinds all visible rows.
     */
    fun setData(list: List<DiagnoseList>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Used for paging: an empty page returns early with no redraw, while a non-empty one still
     * redraws every row, not only the added range.
     */
    fun addData(list: List<DiagnoseList>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * The list field has no initializer, so this block gives it an empty ArrayList before setData
     * or addData can run.
     */
    init {
        list = ArrayList()
    }

    /**
     * There is a single view type, so viewType is ignored and every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(
            layoutInflater.inflate(
                R.layout.item_my_consultation_item, null
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds because onCreateViewHolder creates only MyViewHolder.
        val myHolder = holder as MyViewHolder
        val model = list[position]
        // A recycled view may still carry listeners from its last row, for example a map link on
        // text2 from a hospital row. Clearing them first means only listeners set in this binding
        // stay active.
        myHolder.text1.setOnClickListener(null)
        myHolder.text2.setOnClickListener(null)
        myHolder.img.setOnClickListener(null)
        // Per the inline comments, 1 is a picture-text consultation and 3 a video one; 2 is a
        // hospital visit. Any other value skips this block and only gets the row click set below.
        when (model.diagType) {
            1, 3 -> {
                myHolder.stateText.setTextColor(yellow)
                myHolder.consultationTitle.text = "在线面诊"
                // Distance applies only to hospital visits, so online rows hide it.
                myHolder.distanceText.visibility = View.GONE
                myHolder.consultationIcon.setImageResource(R.mipmap.consultation_title_icon1)
                when (model.status) {
                //待面诊
                    1, 2, 10 -> {
                        // A pending video consultation has no doctor yet, so showDoctorMsg shows
                        // the waiting placeholder instead of doctor data.
                        if (model.diagType == 3) { //视频面诊
                            run {
                                myHolder.stateText.text = "•待接诊"
                                myHolder.bt2.visibility = View.GONE
                                myHolder.bt1.visibility = View.VISIBLE
                                myHolder.bt1.text = "取消面诊"
                                myHolder.bt1.setOnClickListener {
                                    myConsultationItemAdapterCallback?.onCancel(
                                        model
                                    )
                                }
                                myHolder.showDoctorMsg()
                            }
                        }
                        if (model.diagType == 1) { //图文面诊
                            run {
                                myHolder.stateText.text = "•预约中"
                                myHolder.bt2.visibility = View.GONE
                                myHolder.bt1.visibility = View.VISIBLE
                                myHolder.bt1.text = "取消面诊"
                                myHolder.bt1.setOnClickListener {
                                    myConsultationItemAdapterCallback?.onCancel(
                                        model
                                    )
                                }
                                // Per the comments, 1 is an open booking and 2 a special one. Both
                                // show the doctor, but only 2 adds the time window; any other
                                // value leaves the doctor area unfilled in this binding.
                                when (model.appointmentType) {
                                //开放
                                    1 -> {
                                        myHolder.showDoctorMsg2(model)
                                    }
                                //特约
                                    2 -> {
                                        myHolder.showDoctorMsg2(model)
                                        myHolder.text3.setTextColor(gray)
                                        myHolder.text3.visibility = View.VISIBLE
                                        // setAppointmentTime gives a 30-minute window. A start of
                                        // 09:45:00 shows as month-day 09:45~10:15, and if parsing
                                        // fails the label ends right after the colon.
                                        myHolder.text3.text = "预约时间：" + setAppointmentTime(model.appointmentTime)
                                    }
                                }
                            }
                        }
                    }
                //取消订单
                    7 -> {
                        myHolder.stateText.text = "•已取消"
                        myHolder.stateText.setTextColor(gray)
                        myHolder.bt1.visibility = View.GONE
                        myHolder.bt2.visibility = View.GONE

                        if (model.diagType == 3) { //视频面诊
                            // The assigned-doctor path of showDoctorMsg1 does not hide text3, so
                            // it is hidden here to clear any queue or duration text left by a
                            // recycled row.
                            myHolder.showDoctorMsg1(model)
                            myHolder.text3.visibility = View.GONE
                        }
                        if (model.diagType == 1) { //图文面诊
                            myHolder.showDoctorMsg2(model)
                        }
                    }
                //已过号
                    8 -> {
                        // A missed turn is drawn like a cancellation and differs only in the
                        // label.
                        myHolder.stateText.text = "•已过号"
                        myHolder.stateText.setTextColor(gray)
                        myHolder.bt1.visibility = View.GONE
                        myHolder.bt2.visibility = View.GONE

                        if (model.diagType == 3) { //视频面诊
                            myHolder.showDoctorMsg1(model)
                            myHolder.text3.visibility = View.GONE
                        }
                        if (model.diagType == 1) { //图文面诊
                            myHolder.showDoctorMsg2(model)
                        }
                    }
                //排队中
                    4 -> {
                        myHolder.stateText.text = "•排队中"
                        myHolder.stateText.setTextColor(yellow)
                        myHolder.bt2.visibility = View.GONE
                        myHolder.bt1.visibility = View.VISIBLE
                        myHolder.bt1.text = "取消面诊"
                        myHolder.bt1.setOnClickListener {
                            myConsultationItemAdapterCallback?.onCancel(
                                model
                            )
                        }
                        // text3 is filled after the helper call because both helpers may hide it.
                        // With queueUserNum 3, the label reads 前面还有3人排队中….
                        if (model.diagType == 3) { //视频面诊
                            myHolder.showDoctorMsg1(model)
                            myHolder.text3.visibility = View.VISIBLE
                            myHolder.text3.setTextColor(yellow)
                            myHolder.text3.text = "前面还有" + model.queueUserNum + "人排队中…"
                        }
                        if (model.diagType == 1) { //图文面诊
                            myHolder.showDoctorMsg2(model)
                            myHolder.text3.visibility = View.VISIBLE
                            myHolder.text3.setTextColor(yellow)
                            myHolder.text3.text = "前面还有" + model.queueUserNum + "人排队中…"
                        }
                    }
                //已完成
                    6 -> {
                        // Both buttons are shown first; bt1 is then hidden only when isEvaluated
                        // is 2, so any other value offers the review button.
                        myHolder.stateText.text = "•已面诊"
                        myHolder.stateText.setTextColor(blue)
                        myHolder.bt2.visibility = View.VISIBLE
                        myHolder.bt1.visibility = View.VISIBLE
                        if (model.isEvaluated == 2) { // 已评价
                            myHolder.bt1.visibility = View.GONE
                        } else { // 未评价
                            myHolder.bt1.visibility = View.VISIBLE
                            myHolder.bt1.text = "评价"
                            myHolder.bt1.setOnClickListener { myConsultationItemAdapterCallback?.onWriteEvaluate(model) }
                        }
                        myHolder.bt2.text = "面诊单"
                        // Button colours and bt2's background are set only here and in hospital
                        // status 1, the only states that show styled buttons, so a recycled row
                        // always gets them again.
                        myHolder.bt1.setTextColor(ContextCompat.getColor(context, R.color.black2))
                        myHolder.bt2.setTextColor(ContextCompat.getColor(context, R.color.white))
                        myHolder.bt2.setBackgroundResource(R.drawable.buttom_style1_60)
                        myHolder.bt2.setOnClickListener {
                            myConsultationItemAdapterCallback?.onConsultationDetail(
                                model
                            )
                        }
                        if (model.diagType == 3) { //视频面诊
                            myHolder.showDoctorMsg1(model)
                            myHolder.text3.visibility = View.VISIBLE
                            myHolder.text3.setTextColor(gray)
                            // diagDuration is appended exactly as received, with no formatting.
                            myHolder.text3.text = "面诊时长：" + model.diagDuration
                        }
                        if (model.diagType == 1) { //图文面诊
                            myHolder.showDoctorMsg2(model)
                            myHolder.text3.visibility = View.VISIBLE
                            myHolder.text3.setTextColor(gray)
                            myHolder.text3.text = "面诊时长：" + model.diagDuration
                        }
                    }
                    else -> {
                        // For an unknown status the texts and image are blanked and both buttons
                        // hidden, so nothing from the last row stays visible.
                        myHolder.stateText.text = "•未知状态"
                        myHolder.text1.text = ""
                        myHolder.text2.text = ""
                        myHolder.text3.text = ""
                        myHolder.distanceText.text = ""
                        myHolder.img.setImageResource(R.color.bg)
                        myHolder.bt1.visibility = View.GONE
                        myHolder.bt2.visibility = View.GONE
                    }
                }
            }
            // Hospital data is filled before the status switch because every visit status shows
            // the same name, address, distance and date.
            2 -> {
                myHolder.consultationTitle.text = "到院面诊"
                myHolder.consultationIcon.setImageResource(R.mipmap.consultation_title_icon2)
                // The image URL is the file base URL, a slash and the logo path joined together.
                GlideLoadUtils.loadImage(
                    HttpMethodManger.getFileUrl() +
                            "/" +
                            model.hospitalLogo, myHolder.img
                )
                myHolder.text1.text = model.hospitalName
                myHolder.text2.text = model.hospitalAddr

                // hospitalId must be numeric text: Integer.parseInt runs when the image is tapped
                // and throws NumberFormatException on anything else.
                myHolder.img.setOnClickListener {
                    HospitalMainActivity.Start(
                        context,
                        Integer.parseInt(model.hospitalId)
                    )
                }
                // Tapping the name reuses the image's click, so both open the same hospital page.
                myHolder.text1.setOnClickListener { myHolder.img.performClick() }
                myHolder.text2.setOnClickListener {
                    LocationMapActivity.Start(
                        context,
                        model.hospitalName,
                        model.hospitalAddr,
                        model.hospitalCoordinate
                    )
                }
                // Tapping the distance reuses the address click, so it opens the same map.
                myHolder.distanceText.setOnClickListener { myHolder.text2.performClick() }
                myHolder.distanceText.visibility = View.VISIBLE
                myHolder.distanceText.text =
                    LocationUtils.getDistanceStr(model.hospitalCoordinate)
                myHolder.text3.visibility = View.VISIBLE
                // Keeps only the text before the first space, so a yyyy-MM-dd HH:mm:ss value shows
                // just its date; with no space, the whole string shows.
                myHolder.text3.text = "预约时间：" + model.appointmentTime.split(" ")[0]

                // Status 1 is waiting for the visit and offers cancel or confirm; 6 (arrived) and
                // 7 (cancelled) are final and hide both buttons.
                when (model.status) {
                    1 -> {
                        myHolder.stateText.text = "•待上门"
                        myHolder.stateText.setTextColor(yellow)
                        myHolder.bt1.visibility = View.VISIBLE
                        myHolder.bt2.visibility = View.VISIBLE
                        myHolder.bt2.text = "确认到院"
                        myHolder.bt1.text = "取消面诊"
                        myHolder.bt1.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.black2
                            )
                        )
                        myHolder.bt2.setTextColor(ContextCompat.getColor(context, R.color.white))
                        myHolder.bt2.setBackgroundResource(R.drawable.buttom_style1_60)
                        myHolder.bt1.setOnClickListener {
                            myConsultationItemAdapterCallback?.onCancel(
                                model
                            )
                        }
                        myHolder.bt2.setOnClickListener {
                            myConsultationItemAdapterCallback?.onToHospital(
                                model
                            )
                        }
                    }
                    6 -> {
                        myHolder.stateText.text = "•已到院"
                        myHolder.stateText.setTextColor(blue)
                        myHolder.bt1.visibility = View.GONE
                        myHolder.bt2.visibility = View.GONE
                    }
                    7 -> {
                        myHolder.stateText.text = "•已取消"
                        myHolder.stateText.setTextColor(gray)
                        myHolder.bt1.visibility = View.GONE
                        myHolder.bt2.visibility = View.GONE
                    }
                    else -> {
                        myHolder.stateText.text = "•未知状态"
                        myHolder.text1.text = ""
                        myHolder.text2.text = ""
                        myHolder.text3.text = ""
                        myHolder.distanceText.text = ""
                        myHolder.img.setImageResource(R.color.bg)
                        myHolder.bt1.visibility = View.GONE
                        myHolder.bt2.visibility = View.GONE
                    }
                }
            }
            else -> {
            }
        }
        // Set on every row whatever its diagType or status, and always sends the record bound in
        // this call.
        myHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                myConsultationItemAdapterCallback?.onClickCallback(
                    model
                )
            }
        })
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss text in the device's default locale and time zone, adds 30
     * minutes and formats start and end. Any exception is printed, and the empty string is
     * returned instead.
     */
    fun setAppointmentTime(appointmentTime: String): String {
        var s = ""
        try {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val parse = format.parse(appointmentTime)
            if (parse != null) {
                // 结束时间为开始时间后 30 分钟
                val parseEnd = format.parse(format.format(parse.time + 60 * 1000 * 30))
                if (parseEnd != null) {
                    // The start keeps month, day and time, and the end only its time. The window
                    // is read as falling on one day, so a start at 23:45 shows an end of 00:15.
                    s = SimpleDateFormat("MM-dd HH:mm").format(parse)
                    s += "~" + SimpleDateFormat("HH:mm").format(parseEnd)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return s
    }

    /**
     * Declared inner so the helpers can reach the adapter's context and gray colour.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and then reused on every rebinding.
         */
        val consultationIcon: ImageView = itemView.findViewById(R.id.consultationIcon)

        val consultationTitle: TextView = itemView.findViewById(R.id.consultationTitle)

        val stateText: TextView = itemView.findViewById(R.id.stateText)

        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)

        val text1: TextView = itemView.findViewById(R.id.text1)

        val text2: TextView = itemView.findViewById(R.id.text2)

        val distanceText: TextView = itemView.findViewById(R.id.distanceText)

        val text3: TextView = itemView.findViewById(R.id.text3)

        /**
         * bt1 and bt2 are TextViews used as buttons: bt1 cancels or starts a review, and bt2 opens
         * the consultation sheet or confirms arrival.
         */
        val bt1: TextView = itemView.findViewById(R.id.bt1)

        val bt2: TextView = itemView.findViewById(R.id.bt2)

        //按医生类型显示医生信息
        fun showDoctorMsg1(model: DiagnoseList) {
            // Used for video consultations. Per the comments, employeeType 1 is the duty doctor on
            // call and 2 a chosen doctor; an empty employeeId or "0" under type 2 shows the
            // cancelled placeholder. Other types leave the doctor area as it was.
            when (model.employeeType) {
            //值班
                1 -> {
                    img.setImageResource(R.mipmap.doctor_tem_v_1)
                    text1.setText("当日值班医生")
                    text2.visibility =  View.GONE
                    text3.visibility =  View.GONE
                }
            //指定
                2 -> if (TextUtils.isEmpty(model.employeeId) || model.employeeId == "0") {
                    img.setImageResource(R.mipmap.wait_s_img_1)
                    text1.setText("已取消")
                    text2.visibility =  View.GONE
                    text3.visibility =  View.GONE
                } else {
                    GlideLoadUtils.loadImage(
                        HttpMethodManger.getFileUrl() +
                                "/" +
                                model.employeePhoto, img
                    )
                    if (TextUtils.isEmpty(model.employeeName)) {
                        text1.setText("未知医生")
                    } else {
                        text1.setText(model.employeeName)
                        // The doctor page link is set only when a name is present; otherwise img
                        // and text1 keep the null listeners set in onBindViewHolder, and taps do
                        // nothing.
                        img.setOnClickListener {
                            DoctorMainActivity.Start(
                                context,
                                Integer.parseInt(model.employeeId)
                            )
                        }
                        text1.setOnClickListener { img.performClick() }
                    }
                    text2.visibility =  View.VISIBLE
                    // The doctor type label comes from CommonUtils.getDoctorType for the record's
                    // employeeType.
                    text2.setText(CommonUtils.getDoctorType(model.employeeType))
                }
                else -> {
                }
            }
        }

        /**
         * Unlike showDoctorMsg1, it does not check employeeType or employeeId and always loads the
         * photo. It leaves text3 hidden, so callers that need text3 fill it after calling.
         */
        fun showDoctorMsg2(model: DiagnoseList) {
            GlideLoadUtils.loadImage(
                HttpMethodManger.getFileUrl() +
                        "/" +
                        model.employeePhoto, img
            )
            if (TextUtils.isEmpty(model.employeeName)) {
                text1.setText("未知医生")
            } else {
                text1.setText(model.employeeName)
                img.setOnClickListener {
                    DoctorMainActivity.Start(
                        context,
                        Integer.parseInt(model.employeeId)
                    )
                }
                text1.setOnClickListener { img.performClick() }
            }
            text2.visibility= View.VISIBLE
            text2.setText(CommonUtils.getDoctorType(model.employeeType))
            text3.visibility= View.VISIBLE
            text3.setTextColor(gray)
            text3.visibility= View.GONE
        }

        /**
         * Shows only the placeholder image and text and sets no listeners; the earlier clearing in
         * onBindViewHolder keeps the image from opening a page.
         */
        fun showDoctorMsg() {
            img.setImageResource(R.mipmap.wait_s_img_1)
            text1.setText("等待医生接诊")
            text2.visibility= View.GONE
            text3.visibility= View.GONE
        }
    }

    /**
     * Each method receives the record of the row that was tapped; which one is called depends on
     * the button and on the row's type and status as set in onBindViewHolder.
     */
    interface MyConsultationItemAdapterCallback {
        /***
         * 点击列表项
         */
        fun onClickCallback(model: DiagnoseList)

        /***
         * 面诊单
         */
        fun onConsultationDetail(model: DiagnoseList)

        /***
         * 去评价
         */
        fun onWriteEvaluate(model: DiagnoseList)

        /***
         * 查看评价
         */
        fun onSessEvaluate(model: DiagnoseList)

        /***
         * 取消面诊
         */
        fun onCancel(model: DiagnoseList)

        /***
         * 确认到院
         */
        fun onToHospital(model: DiagnoseList)
    }
}

/*
 * Lists schedule days as registration tabs and tracks one selected tab. setData keeps only the
 * days that still have a slot at least 20 minutes after the server time, resets the selection to
 * the first kept day and redraws. onBindViewHolder shows the selected row in bold red with its
 * bottom line visible, and each time that row is bound it reports its day to
 * registrationTimeItemAdapterCallback. A tap stores the new index and redraws all rows, so the
 * callback fires when the new selection is bound.
 */
package com.landelia.android.activity.consultDiagnose.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.TimeManager

import wellalia.Diagnose.DayDoctorScheduleInfo

class RegistrationTimeItemAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var registrationTimeItemAdapterCallback: RegistrationTimeItemAdapterCallback? = null
    var layoutInflater: LayoutInflater
    /**
     * Index into list of the highlighted day; 0 selects the first entry, including right after
     * setData.
     */
    var selectIndex = 0
    fun setData(list: List<DayDoctorScheduleInfo>) {
        selectIndex = 0
        this.list.clear()
        // 1000 * 60 * 20 = 1,200,000 ms, a 20-minute margin added to the server clock before any
        // slot is compared.
        val currentTimeLong = TimeManager.getInstance().serviceTime + 1000 * 60 * 20
        for (i in list.indices) {
            val model = list[i]
            if (checkTime(currentTimeLong, model)) {
                this.list.add(model)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns true at the first slot of the day that is at or after currentTimeLong, and false if
     * no slot is or the day has no slots. Each slot string is the date, a space, the scheduleTime
     * and ":00", so a scheduleTime of 09:30 becomes "<date> 09:30:00". With the 20-minute margin,
     * a day whose only slot is 09:30 is kept while the server clock reads 09:10 or earlier and
     * dropped after that.
     */
    private fun checkTime(currentTimeLong: Long, model: DayDoctorScheduleInfo): Boolean {
        for (i in model.schedulesList.indices) {
            val slotTimeLong = CommonUtils.getTimeLong2(model.date + " " + model.schedulesList[i].scheduleTime + ":00")
            if (currentTimeLong <=slotTimeLong) {
                return true
            }
        }
        return false
    }

    /**
     * Appends without passing the entries through checkTime and without changing selectIndex; an
     * empty batch returns before any redraw.
     */
    fun addData(list: List<DayDoctorScheduleInfo>) {
        if (list.isEmpty()) {
            return
        }
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    var list = ArrayList<DayDoctorScheduleInfo>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_registration_select_time, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as MyViewHolder
        val model = list[position]
        // TimeUtil gives a descriptive label for the date, and when that label is empty the
        // weekday name from CommonUtils is shown instead.
        val descriptiveData = TimeUtil.descriptiveData(
            TimeUtil.getDateFromFormatString(model.date).time
        )
        if (TextUtils.isEmpty(descriptiveData)) {
            myHolder.dayText.text = CommonUtils.getWeekDay(model.date)
        }else{
            myHolder.dayText.text = descriptiveData
        }
        // The second line shows the month and day of model.date.
        myHolder.timeText.text = CommonUtils.getMouthDay(model.date)
        if (selectIndex == position) {
            myHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.red1))
            myHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.red1))
            myHolder.dayText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            myHolder.timeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            myHolder.bottomLine.visibility = View.VISIBLE
            if (registrationTimeItemAdapterCallback != null) {
                registrationTimeItemAdapterCallback!!.onClickCallback(model)
            }
        } else {
            myHolder.dayText.setTextColor(ContextCompat.getColor(context, R.color.black2))
            myHolder.timeText.setTextColor(ContextCompat.getColor(context, R.color.black2))
            myHolder.dayText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            myHolder.timeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
            myHolder.bottomLine.visibility = View.GONE
        }

        // Storing the index and redrawing every row moves the highlight, and rebinding the newly
        // selected row triggers the callback.
        myHolder.itemView.setOnClickListener {
            selectIndex = position
            notifyDataSetChanged()
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayText: TextView
        val timeText: TextView
        val bottomLine: View

        init {
            dayText = itemView.findViewById(R.id.dayText)
            timeText = itemView.findViewById(R.id.timeText)
            bottomLine = itemView.findViewById(R.id.bottomLine)
        }
    }

    interface RegistrationTimeItemAdapterCallback {
        fun onClickCallback(model: DayDoctorScheduleInfo)
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }
}

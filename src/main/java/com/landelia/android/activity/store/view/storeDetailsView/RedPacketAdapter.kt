/*
 * Binds Coupon.CouponInfo entries to item_red_packet rows, showing title, scope, threshold, claim
 * state and validity text, and passes claim and hint taps to an optional callback. A row with the
 * right end time runs a once-per-second countdown on the main looper, and its handler and runnable
 * pair is registered in listHandler so that the adapter's stopTime can cancel every running
 * countdown. Detaching a row stops its countdown and records in paused whether it was running;
 * attaching it again restarts the countdown from the stored id and end time. When a countdown
 * reaches zero, the coupon is removed by id and the whole list refreshes.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.LogUtils

import wellalia.Coupon

class RedPacketAdapter(var content: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(content)
    /**
     * Backing data for getItemCount and onBindViewHolder; setData and addData change this same
     * instance instead of replacing it.
     */
    var list: ArrayList<Coupon.CouponInfo> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(listTemp: List<Coupon.CouponInfo>) {
        // Replaces all rows, whereas addData appends to the existing ones.
        list.clear()
        list.addAll(listTemp)
        notifyDataSetChanged()
    }

    /**
     * Pairs a holder's handler with its runnable so both can be cancelled together later.
     */
    inner class HandlerAndRunnable(val handler: Handler, val runnable: Runnable)
    /**
     * Holds one entry for each holder whose countdown is running: startTime adds it, the holder's
     * stopTime removes it and the adapter's stopTime clears the list.
     */
    val listHandler: ArrayList<HandlerAndRunnable> = ArrayList()

    @SuppressLint("NotifyDataSetChanged")
    fun removeItemOfId(id: Int) {
        /**
         * Removes only the first coupon with a matching id; the break right after removal is
         * needed because the for-each iterator would throw on its next step after the list
         * changed. If no id matches, nothing is refreshed.
         */
        for (coupon in list) {
            if (coupon.id == id) {
                list.remove(coupon)
                notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Cancels every pending tick. Because the registry is emptied, a later detach finds no running
     * entry and leaves paused false, so the row does not restart.
     */
    fun stopTime() {
        for (handlerAndRunnable in listHandler) {
            handlerAndRunnable.handler.removeCallbacks(handlerAndRunnable.runnable)
        }
        listHandler.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(listTemp: List<Coupon.CouponInfo>) {
        list.addAll(listTemp)
        notifyDataSetChanged()
    }

    interface MyRedPacketAdapterCallback {
        /**
         * 立即领取的回调
         * @param model  该条数据实体类
         */
        fun onClickCallback(model: Coupon.CouponInfo)

        /**
         * 红包使用规则提示的回调
         * @param model 该条数据实体类
         */
        fun onRedPacketHintDialog(model: Coupon.CouponInfo)

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(R.layout.item_red_packet, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Optional; while null, the claim and hint taps do nothing.
     */
    var myRedPacketAdapterCallback: MyRedPacketAdapterCallback? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text1: TextView = itemView.findViewById(R.id.text1)
        var text2: TextView = itemView.findViewById(R.id.text2)
        var text3: TextView = itemView.findViewById(R.id.text3)
        var text4: TextView = itemView.findViewById(R.id.text4)
        var text6: TextView = itemView.findViewById(R.id.text6)
        var text7: TextView = itemView.findViewById(R.id.text7)
        var text8: TextView = itemView.findViewById(R.id.text8)
        var img1: ImageView = itemView.findViewById(R.id.img1)
        var img3: ImageView = itemView.findViewById(R.id.img3)
        val hintBt = itemView.findViewById<TextView>(R.id.hintBt)


        var runnable: Runnable
        /**
         * id and timeStr are kept so onViewAttachedToWindow can restart the same countdown.
         */
        var id = 0
        var timeStr = ""
        /**
         * End time as parsed by CommonUtils.getTimeLong2 and read again by getDatePoor on every
         * tick.
         */
        var timeL: Long = 0
        /**
         * True only after a detach that found this holder's countdown running.
         */
        var paused = false
        private val handler: Handler = Handler(Looper.getMainLooper())
        private var handlerAndRunnable: HandlerAndRunnable

        init {
            // Ticks once per second, showing the remaining hh:mm:ss; removes the item when the time is up
            runnable = object : Runnable {
                @SuppressLint("SetTextI18n")
                override fun run() {
                    // The returned array is read as days, hours, minutes and seconds remaining.
                    val myTime = CommonUtils.getDatePoor(timeL)
                    val days: Long = myTime[0]
                    val h: Long = myTime[1]
                    val m: Long = myTime[2]
                    val s: Long = myTime[3]
                    // Once every part is zero or below, the holder stops ticking and the adapter
                    // removes the coupon by its id.
                    if (days <= 0 && h <= 0 && m <= 0 && s <= 0) {
                        stopTime()
                        removeItemOfId(id)
                    } else {
                        LogUtils.e(
                            "倒计时",
                            "还在继续${this@MyViewHolder.text1.text}"
                        )
                        val h1 = h.toString()
                        val m1 = m.toString()
                        val s1 = s.toString()
                        // Pads each part to two digits, so h=5, m=7, s=30 shows "05:07:30". Days
                        // are not displayed.
                        val hText = if (h < 10) {
                            "0$h"
                        } else {
                            h1
                        }
                        val mText = if (m < 10) {
                            "0$m"
                        } else {
                            m1
                        }
                        val sText = if (s < 10) {
                            "0$s"
                        } else {
                            s1
                        }
                        text4.text = "仅剩$hText:$mText:$sText"
                        // Reposts itself every 1000 ms until stopTime removes it or the time runs
                        // out.
                        handler.postDelayed(
                            this,
                            1000
                        )
                    }

                }
            }
            // Built once per holder, so the same instance matches in listHandler.remove and in the
            // identity check on detach.
            handlerAndRunnable =
                HandlerAndRunnable(
                    handler,
                    runnable
                )
        }

        /**
         * Stores the id and end time, parses the end time and turns the text red. It then cancels
         * any earlier tick before posting the first tick at once, so at most one loop runs and
         * listHandler holds at most one entry for this holder.
         */
        fun startTime(id: Int, time: String) {
            this.id = id
            this.timeStr = time
            LogUtils.e("倒计时", "开始了")
            timeL = CommonUtils.getTimeLong2(time)
            text4.setTextColor(ContextCompat.getColor(text4.context, R.color.red1))
            stopTime()
            handler.postDelayed(
                runnable,
                0
            )
            listHandler.add(handlerAndRunnable)
        }

        fun stopTime() {
            // Resets paused, so callers that need the earlier running state must read it before
            // calling this.
            paused = false
            listHandler.remove(handlerAndRunnable)
            handler.removeCallbacks(runnable)
            if (timeStr != "") LogUtils.e("倒计时", "停止了")
        }

    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val myViewHolder = holder as MyViewHolder
        // Checked before stopTime because stopTime removes this holder's entry from listHandler.
        val running = listHandler.any { it.runnable === myViewHolder.runnable }
        myViewHolder.stopTime()
        myViewHolder.paused = running
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val myViewHolder = holder as MyViewHolder
        // Restarts only rows that were running when detached; the end time is parsed again, so the
        // display resumes from the current remaining time.
        if (myViewHolder.paused) {
            myViewHolder.startTime(myViewHolder.id, myViewHolder.timeStr)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        // A recycled holder may still be ticking for its previous coupon; stopping it first keeps
        // the old timer from overwriting text4 or removing the wrong id.
        myViewHolder.stopTime()
        val currentCoupon: Coupon.CouponInfo = list[position]
        try {
            myViewHolder.text1.text = currentCoupon.title
            myViewHolder.text3.text = currentCoupon.instruction
            myViewHolder.text6.text = CommonUtils.getPriceStyle5(currentCoupon.amount)
            // Gray is the default; startTime switches the text to red when a countdown begins.
            myViewHolder.text4.setTextColor(ContextCompat.getColor(content, R.color.gray2))
            // An empty or null kindIds means every category is allowed.
            if (TextUtils.isEmpty(currentCoupon.kindIds)) {
                myViewHolder.text2.text = "全品类可用"
            } else {
                myViewHolder.text2.text = "指定分类可用"
            }
            // If the threshold counts as free, text7 shows the no-threshold label; otherwise it
            // shows the threshold amount.
            if (CommonUtils.priceIsFree(currentCoupon.threshold)) {
                myViewHolder.text7.text = "无门槛"
            } else {
                myViewHolder.text7.visibility = View.VISIBLE
                myViewHolder.text7.text = "满${currentCoupon.threshold}可用"
            }

            //是否已领取（1 未领取  2 已领取）
            if (currentCoupon.isReceive == 2) {
                myViewHolder.text8.text = "已领取"
                myViewHolder.text8.setBackgroundResource(R.drawable.buttom_style3_60)
                myViewHolder.text8.setTextColor(ContextCompat.getColor(content, R.color.gray2))
                // Removes the claim handler that this recycled view may still hold from an
                // unclaimed coupon.
                myViewHolder.text8.setOnClickListener(null)

                //有效期截止方式,取值如下：
                //1-领取后 N 天过期
                //2-固定日期过期
                if (currentCoupon.vaildWay == 2 || currentCoupon.vaildWay == 1) {
                    // Keeps the date part before the first space and turns dashes into dots, so
                    // "YYYY-MM-DD hh:mm:ss" becomes "YYYY.MM.DD".
                    val timeEnd: String = currentCoupon.vaildDateEnd
                        .split(" ")[0].replace("-", ".")
                    // When this returns true for the start date, the end date is shown and a
                    // countdown may start; otherwise the start-to-end range is shown.
                    if (TimeUtil.isGreaterToday(currentCoupon.vaildDateStart)){
                        myViewHolder.text4.text = "$timeEnd 到期"
                        //剩余时间在24小时内时开始倒计时
                        val timeL: Long = CommonUtils.getTimeLong2(currentCoupon.vaildDateEnd)
                        val longs: LongArray = CommonUtils.getDatePoor(timeL)
                        // The countdown starts only when the day part is 0 and the hour part is at
                        // most 24.
                        if (longs[0]==0L && longs[1]<=24L) {
                           myViewHolder.startTime(currentCoupon.id, currentCoupon.vaildDateEnd)
                        }
                    }else {
                        val timeStart: String = currentCoupon.vaildDateStart
                            .split(" ")[0].replace("-", ".")
                        myViewHolder.text4.text = "$timeStart - $timeEnd 可用"
                    }
                }


            } else {
                // Unclaimed coupons get a live claim button that passes this row's coupon to the
                // callback.
                myViewHolder.text8.text = "立即领取"
                myViewHolder.text8.setBackgroundResource(R.drawable.red_packet_style1)
                myViewHolder.text8.setTextColor(ContextCompat.getColor(content, R.color.white))
                myViewHolder.text8.setOnClickListener {
                    myRedPacketAdapterCallback?.onClickCallback(
                        currentCoupon
                    )
                }

                //有效期截止方式,取值如下：
                //1-领取后 N 天过期  2-固定日期过期
                if (currentCoupon.vaildWay == 2) {
                    // Unclaimed coupons follow the same date logic only for vaildWay 2, that is, a
                    // fixed end date.
                    val timeEnd: String = currentCoupon.vaildDateEnd
                        .split(" ")[0].replace("-", ".")
                    if (TimeUtil.isGreaterToday(currentCoupon.vaildDateStart)){
                        myViewHolder.text4.text = "$timeEnd 到期"
                        //剩余时间在24小时内时开始倒计时
                        val timeL: Long = CommonUtils.getTimeLong2(currentCoupon.vaildDateEnd)
                        val longs: LongArray = CommonUtils.getDatePoor(timeL)
                        if (longs[0]==0L && longs[1]<=24L) {
                            myViewHolder.startTime(currentCoupon.id, currentCoupon.vaildDateEnd)
                        }
                    }else {
                        val timeStart: String = currentCoupon.vaildDateStart
                            .split(" ")[0].replace("-", ".")
                        myViewHolder.text4.text = "$timeStart - $timeEnd 可用"
                    }
                }

                if (currentCoupon.vaildWay == 1) {
                    // For vaildWay 1 nothing is shown before the coupon is claimed.
                    myViewHolder.text4.text = ""
                }
            }

            //红包提示按钮
            myViewHolder.hintBt.setOnClickListener {
                // Captures this bind's coupon, so a rebind replaces the listener with the new
                // coupon.
                myRedPacketAdapterCallback?.onRedPacketHintDialog(currentCoupon)
            }
        } catch (ex: Exception) {
            // Any failure while binding is only printed, and the row keeps whatever was set before
            // the exception.
            ex.printStackTrace()
        }
    }


}

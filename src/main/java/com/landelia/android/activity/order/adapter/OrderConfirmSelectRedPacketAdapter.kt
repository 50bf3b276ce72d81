/*
 * Lists the user's coupons on the order confirmation screen, greys out those whose threshold the
 * order total does not reach, and lets one usable coupon be selected or cleared. setData loads the
 * list, the order total and any preselected coupon, and onBindViewHolder draws each row and wires
 * its click listeners to selectIndex and the callback. A row whose coupon is expiring soon runs a
 * countdown on its holder's main-thread Handler. When the countdown ends, removeItemOfId drops
 * that coupon and fixes selectIndex. listHandler records every running countdown so that stopTime
 * can cancel them all at once.
 */
package com.landelia.android.activity.order.adapter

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
import com.landelia.android.base.MessageEvent
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.LogUtils
import org.greenrobot.eventbus.EventBus
import wellalia.Coupon.UserCoupon

class OrderConfirmSelectRedPacketAdapter(var content: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Notified when the selection changes and when a row's hint button is tapped; if it is null,
     * clicks only change selectIndex.
     */
    var orderConfirmSelectRedPacketAdapterCallback: OrderConfirmSelectRedPacketAdapterCallback? =
        null
    var layoutInflater: LayoutInflater = LayoutInflater.from(content)
    var list = ArrayList<UserCoupon>()
    /**
     * Compared in onBindViewHolder with CommonUtils.getPriceInt of each coupon's threshold to
     * decide whether the row is usable.
     */
    private var totalPriceInt //总金额
            = 0
    private var selectModel //选中的红包
            : UserCoupon? = null
    /**
     * Position of the selected coupon in list, or -1 for none; setData only changes it when
     * selectModel's id is found.
     */
    var selectIndex = -1
    /**
     * Filled by each holder's startTime and emptied by its stopTime; the adapter's stopTime
     * cancels whatever is still registered.
     */
    val listHandler = ArrayList<HandlerAndRunnable>()

    fun setData(listTemp: MutableList<UserCoupon>, selectModel: UserCoupon?, totalPriceInt: Int) {
        list.clear()
        list.addAll(listTemp)
        this.totalPriceInt = totalPriceInt
        this.selectModel = selectModel


        //首次进来，如果有选中状态
        if (selectModel != null) {
            var i = 0
            val size = list.size
            // The size guard is needed because the do-while body runs before its condition is
            // checked.
            if (size > 0) {
                do {
                    val couponTemp = list[i++]
                    if (couponTemp.id == selectModel.id) {
                        // i is post-incremented, so the match sits at i - 1; a match on the first
                        // element leaves i = 1 and selectIndex = 0.
                        selectIndex = i - 1
                        break
                    }
                } while (i < size)
            }
        }
        notifyDataSetChanged()
    }

    //移除过期红包
    fun removeItemOfId(id: Int) {
        // Reading size once is enough because the loop breaks right after the single removal.
        val size = list.size
        if (size > 0) {
            var i = 0
            do {
                val couponTemp = list[i++]
                if (couponTemp.id == id) {
                    // Clearing the selection posts "RefreshRedListOfOrderCreate". A selection
                    // after the removed row shifts down by one: with selectIndex 3, removing index
                    // 1 gives 2.
                    if (selectIndex == i - 1) {
                        selectIndex = -1
                        EventBus.getDefault().post(MessageEvent("RefreshRedListOfOrderCreate"))
                    } else if (selectIndex > i - 1) {
                        selectIndex--
                    }
                    list.removeAt(i - 1)
                    notifyDataSetChanged()
                    break
                }
            } while (i < size)
        }
    }

    fun stopTime() {
        for (temp in listHandler) {
            temp.handler.removeCallbacks(temp.runnable)
        }
        listHandler.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // With a null parent, the layout_ attributes on the item layout's root are not applied.
        val view: View = layoutInflater.inflate(R.layout.item_order_confirm_select_red_packet,
            null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val item = list[position]
        try {
            viewHolder.text1.text = item.title
            viewHolder.text3.text = item.instruction
            viewHolder.text6.text = CommonUtils.getPriceStyle5(item.amount)
            // Reset on every bind because startTime turns text4 red, and a recycled holder would
            // otherwise keep that colour.
            viewHolder.text4.setTextColor(ContextCompat.getColor(content, R.color.gray2))
            // Type 2 takes precedence; otherwise an empty kindIds means the coupon applies to all
            // categories.
            if (item.type == 2) {
                viewHolder.text2.text = "仅面诊可用"
            } else if (TextUtils.isEmpty(item.kindIds)) {
                viewHolder.text2.text = "全品类可用"
            } else {
                viewHolder.text2.text = "指定分类可用"
            }
            //无门槛
            val isPriceNo: Boolean
            if (CommonUtils.priceIsFree(item.threshold)) {
                viewHolder.text7.text = "无门槛"
                isPriceNo = true
            } else {
                viewHolder.text7.visibility = View.VISIBLE
                viewHolder.text7.text = "满" + item.threshold + "可用"

                //              true:满的
                val priceInt = CommonUtils.getPriceInt(item.threshold)
                // The row is usable when the total is at least the threshold, e.g. a total of 100
                // against a threshold of 150 gives false, which greys the row and disables clicks.
                isPriceNo = !(totalPriceInt < priceInt)
            }

            //            开始时间比较 vaildDateStart
            val expireTime = item.expireTime
            // Keeps the part before the first space, with dashes replaced by dots.
            val endTimeStr = expireTime.split(" ").toTypedArray()[0].replace("-", ".")

            // Holders are recycled, so a countdown left from a previous item would keep rewriting
            // this row's text4 without this call.
            viewHolder.stopTime()
            // When TimeUtil.isGreaterToday is true for the start date, only the expiry is shown
            // and a countdown may start; otherwise the start–end range is shown.
            if (TimeUtil.isGreaterToday(item.vaildDateStart)) {
                viewHolder.text4.text = "$endTimeStr 到期"
                val datePoor = CommonUtils.getDatePoor(CommonUtils.getTimeLong2(item.expireTime))
                val currentH = datePoor[0]
                val currentM = datePoor[1]
                //只有一天以内提示时间
                if (currentH == 0L && currentM <= 24) {
                    viewHolder.startTime(item.id, item.expireTime)
                }
            } else {
                val startTimeStr = item.vaildDateStart.split(" ").toTypedArray()[0]
                    .replace("-", ".")
                viewHolder.text4.text = "$startTimeStr - $endTimeStr 可用"
            }


            //选中样式
            if (selectIndex == position) {
                viewHolder.selectImg.setImageResource(R.mipmap.pay_checked)
            } else {
                viewHolder.selectImg.setImageResource(R.mipmap.pay_check)
            }


            viewHolder.hintBt.setOnClickListener {
                orderConfirmSelectRedPacketAdapterCallback?.onRedPacketHintDialog(item)
            }
            viewHolder.isSelectStyle(isPriceNo)

            // The listener captures the bound position; tapping the selected row clears it, and
            // tapping another row selects it. notifyDataSetChanged rebinds every row, which stops
            // and restarts countdowns.
            if (isPriceNo) {
                viewHolder.itemView.setOnClickListener {
                    if (selectIndex == position) {//取消选中状态
                        selectIndex = -1
                        orderConfirmSelectRedPacketAdapterCallback?.onClickCallback(null)
                    } else {
                        selectIndex = position
                        orderConfirmSelectRedPacketAdapterCallback?.onClickCallback(item)
                    }
                    notifyDataSetChanged()
                }
            } else {
                // Clears any listener left on a recycled holder so that an unusable row cannot be
                // selected.
                viewHolder.itemView.setOnClickListener(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Inner class, so it shares content, listHandler and removeItemOfId with the adapter.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text1: TextView = itemView.findViewById<View>(R.id.text1) as TextView
        var text2: TextView = itemView.findViewById<View>(R.id.text2) as TextView
        var text3: TextView = itemView.findViewById<View>(R.id.text3) as TextView
        var text4: TextView = itemView.findViewById<View>(R.id.text4) as TextView
        var text6: TextView = itemView.findViewById<View>(R.id.text6) as TextView
        var text7: TextView = itemView.findViewById<View>(R.id.text7) as TextView
        var img1: ImageView = itemView.findViewById<View>(R.id.img1) as ImageView
        var img3: ImageView = itemView.findViewById<View>(R.id.img3) as ImageView
        val hintBt: TextView = itemView.findViewById<View>(R.id.hintBt) as TextView
        val selectImg: ImageView = itemView.findViewById<View>(R.id.selectImg) as ImageView


        /**
         * isSelect means the coupon is usable, not that it is selected; an unusable row hides
         * selectImg.
         */
        fun isSelectStyle(isSelect: Boolean) {
            if(isSelect){
                img1.setImageResource(R.mipmap.red_packet_icon1)
                text6.setTextColor(ContextCompat.getColor(content, R.color.red3))
                text7.setTextColor(ContextCompat.getColor(content, R.color.red3))
                selectImg.visibility = View.VISIBLE
            }else{
                img1.setImageResource(R.mipmap.red_packet_icon2)
                text6.setTextColor(ContextCompat.getColor(content, R.color.gray2))
                text7.setTextColor(ContextCompat.getColor(content, R.color.gray2))
                selectImg.visibility = View.INVISIBLE
            }
        }

        var id = 0
        var timeStr = ""
        var timeL: Long = 0
        /**
         * Bound to the main looper, so run can update views directly.
         */
        var handler = Handler(Looper.getMainLooper())

        /**
         * Ticks once a second, recomputing the remaining values from timeL each time. When all
         * four are at or below zero, it stops and removes the coupon by id; otherwise it shows
         * them zero-padded.
         */
        var runnable: Runnable = object : Runnable {

            override fun run() {
                val datePoor = CommonUtils.getDatePoor(timeL)
                val currentH = datePoor[0]
                val currentM = datePoor[1]
                val currentS = datePoor[2]
                val currentMS = datePoor[3]
                if (currentH <= 0 && currentM <= 0 && currentS <= 0 && currentMS <= 0) {
                    stopTime()
                    removeItemOfId(id)
                } else {
                    LogUtils.e("倒计时", "还在继续" + text1.text.toString())
                    var currentMStr = currentM.toString()
                    var currentSStr = currentS.toString()
                    var currentMSStr = currentMS.toString()
                    // Pads single digits, e.g. 5 becomes "05".
                    if (currentM < 10) {
                        currentMStr = "0$currentM"
                    }
                    if (currentS < 10) {
                        currentSStr = "0$currentS"
                    }
                    if (currentMS < 10) {
                        currentMSStr = "0$currentMS"
                    }
                    text4.text = "仅剩$currentMStr:$currentSStr:$currentMSStr"
                    handler.postDelayed(this, 1000)
                }
            }
        }

        /**
         * Created once per holder, so listHandler adds and removes it by identity.
         */
        private var handlerAndRunnable = HandlerAndRunnable(handler, runnable)

        fun startTime(id: Int, time: String) {
            this.id = id
            this.timeStr = time
            LogUtils.e("倒计时", "开始了")
            timeL = CommonUtils.getTimeLong2(time)
            text4.setTextColor(ContextCompat.getColor(text4.context, R.color.red1))
            // Cancelling first prevents a second chain of posts, and removing before the add keeps
            // at most one entry for this holder.
            stopTime()
            handler.postDelayed(runnable, 0)
            listHandler.add(handlerAndRunnable)
        }

        fun stopTime() {
            listHandler.remove(handlerAndRunnable)
            handler.removeCallbacks(runnable)
            // timeStr is empty until startTime runs, so the log line only appears after a real
            // start.
            if (timeStr != "") {
                LogUtils.e("倒计时", "停止了")
            }
        }
    }

    inner class HandlerAndRunnable(val handler: Handler, val runnable: Runnable)

    interface OrderConfirmSelectRedPacketAdapterCallback {
        fun onClickCallback(model: UserCoupon?)
        fun onRedPacketHintDialog(model: UserCoupon)
    }

}

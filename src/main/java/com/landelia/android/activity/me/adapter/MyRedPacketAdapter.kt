/*
 * Binds a list of user coupons into rows of a RecyclerView, styled by one display mode (`type`)
 * that applies to every row. When a coupon is within its last day, the row's holder runs a
 * countdown, rescheduled once per second on a main-looper Handler. Running countdowns are
 * registered in `listHandler` so that the adapter-level `stopTime` can cancel all of them at once.
 * A countdown that reaches zero removes its coupon by id. Detach pauses a countdown and attach
 * resumes it, while a rebind clears that pause state. Row clicks go out through
 * `MyRedPacketAdapterCallback`.
 */
package com.landelia.android.activity.me.adapter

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

class MyRedPacketAdapter(val content:Context,val type:Int):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater= LayoutInflater.from(content)
    var list=ArrayList<Coupon.UserCoupon>()
    var myRedPacketAdapterCallback:MyRedPacketAdapterCallback?=null
    /**
     * When false, onBindViewHolder never starts a countdown, whatever time is left.
     */
    var isCheckTime=true
    /**
     * Holds the handler/runnable pair of each holder whose countdown is posted: startTime adds it,
     * the holder's stopTime removes it, and the adapter's stopTime cancels and clears all of them.
     */
    val listHandler=ArrayList<HandlerAndRunnable>()


    fun setData(listTemp:List<Coupon.UserCoupon>) {
        list.clear()
        list.addAll(listTemp)
        notifyDataSetChanged()
    }

    fun addData(listTemp:List<Coupon.UserCoupon>) {
        list.addAll(listTemp)
        notifyDataSetChanged()
    }

    /**
     * Removes only the first coupon with a matching id, then returns at once, so the forEach never
     * continues over the list it just changed. If no id matches, nothing is removed and no refresh
     * happens.
     */
    fun removeItemOfId(id:Int){
        list.forEach {
            if(it.id==id){
                list.remove(it)
                notifyDataSetChanged()
                return
            }
        }
    }
    inner class MyViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        var id=0
        /**
         * Keeps the id and raw time so onViewAttachedToWindow can restart the countdown later. It
         * calls stopTime before posting, so only one runnable per holder is ever queued or
         * registered.
         */
        fun startTime(id:Int,time:String){
            this.id=id
            timeStr=time
            LogUtils.e("倒计时","开始了")
            timeL=CommonUtils.getTimeLong2(time)
            text4.setTextColor(
                ContextCompat.getColor(
                    text4.context,
                    R.color.red1
                )
            )
            stopTime()
            handler.postDelayed(runnable, 0)
            listHandler.add(handlerAndRunnable)
        }

        var text1:TextView=itemView.findViewById(R.id.text1)
        var text2:TextView=itemView.findViewById(R.id.text2)
        var text3:TextView=itemView.findViewById(R.id.text3)
        var text4:TextView=itemView.findViewById(R.id.text4)
        var text6:TextView=itemView.findViewById(R.id.text6)
        var text7:TextView=itemView.findViewById(R.id.text7)
        var text8:TextView=itemView.findViewById(R.id.text8)

        var img1:ImageView=itemView.findViewById(R.id.img1)
        var img3:ImageView=itemView.findViewById(R.id.img3)

        val hintBt=itemView.findViewById<TextView>(R.id.hintBt)



        var timeStr:String= ""
        var timeL=0L
        var paused=false
        private var handler:Handler=Handler(Looper.getMainLooper())
        /**
         * Each tick splits the remaining time from timeL into day, hour, minute and second. Days
         * are not shown, because a countdown only starts when days is 0. For example, 3 h 7 min 45
         * s left gives "仅剩03:07:45", and the runnable reposts itself after 1000 ms. Once every
         * part is at or below zero, it stops and removes the coupon from the list.
         */
        var runnable:Runnable=object :Runnable{
            override fun run() {
                var list= CommonUtils.getDatePoor(timeL)
                var day=list[0]
                var hour=list[1]
                var min=list[2]
                var sec=list[3]
                if(day<=0&&hour<=0&&min<=0&&sec<=0){
                    stopTime()
                    removeItemOfId(id)
                }else{
                    LogUtils.e("倒计时","还在继续"+text1.text)
                    var h= hour.toString()
                    var m= min.toString()
                    var s= sec.toString()
                    if(hour<10){h="0$hour"}
                    if(min<10){m="0$min"}
                    if(sec<10){s="0$sec"}
                    text4.text="仅剩"+h+":"+m+":"+s
                    handler.postDelayed(this,1000)
                }
            }
        }
        /**
         * One fixed instance per holder. HandlerAndRunnable does not override equals, so remove in
         * stopTime matches this exact object.
         */
        private var handlerAndRunnable=HandlerAndRunnable(handler,runnable)
        /**
         * Also clears paused, which is why onViewDetachedFromWindow sets paused only after calling
         * this.
         */
        fun stopTime(){
            paused=false
            listHandler.remove(handlerAndRunnable)
            handler.removeCallbacks(runnable)
            if(timeStr!=""){
                LogUtils.e("倒计时","停止了")
            }
        }


        /**
         * 改变 左边图片 金额文字 颜色
         */
        fun isSelectStyle(b:Boolean){
            if(b){
                img1.setImageResource(R.mipmap.red_packet_icon1)
                text6.setTextColor(ContextCompat.getColor(content, R.color.red3))
                text7.setTextColor(ContextCompat.getColor(content, R.color.red3))
            }else{
                img1.setImageResource(R.mipmap.red_packet_icon2)
                text6.setTextColor(ContextCompat.getColor(content, R.color.gray2))
                text7.setTextColor(ContextCompat.getColor(content, R.color.gray2))
            }
        }
    }

    inner class HandlerAndRunnable(val handler:Handler,val runnable:Runnable){

    }
    /**
     * Checks the registry before stopping, because stopTime unregisters the runnable and resets
     * paused. Reversing this order would always record that no countdown was running.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if(holder is MyViewHolder){
            val running=listHandler.any { it.runnable===holder.runnable }
            holder.stopTime()
            holder.paused=running
        }
    }
    /**
     * A row that comes back from the view cache without a rebind resumes the countdown it had.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if(holder is MyViewHolder && holder.paused){
            holder.startTime(holder.id,holder.timeStr)
        }
    }
    /**
     * 停止所有计时
     */
    fun stopTime(){
        // Cancels every registered countdown, but leaves each holder's paused flag as it is.
        listHandler.forEach {
            it.handler.removeCallbacks(it.runnable)
        }
        listHandler.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row view is inflated without a parent.
        var view=layoutInflater.inflate(R.layout.item_my_red_packet,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder1=holder as MyViewHolder
        // A rebind replaces the row, so a countdown paused on detach must not resume on attach.
        holder1.paused=false
        var model=list[position]
        try{
            //设置顶部标题
            holder1.text1.text=model.title
            //设置第三行提示
            holder1.text3.text=model.instruction
            holder1.text6.text=CommonUtils.getPriceStyle5(model.amount)
            holder1.text4.setTextColor(ContextCompat.getColor(content, R.color.gray2))
            // Type 2 overrides the category text. Otherwise, an empty kindIds means the coupon
            // applies to every category.
            if (model.type==2){//面诊红包
                holder1.text2.text="仅面诊可用"
            }else{
                if(TextUtils.isEmpty(model.kindIds)){
                    holder1.text2.text="全品类可用"
                }else{
                    holder1.text2.text="指定分类可用"
                }
            }
            //设置门槛
            if(CommonUtils.priceIsFree(model.threshold)){
                holder1.text7.text="无门槛"
            }else{
                holder1.text7.visibility= View.VISIBLE
                holder1.text7.text="满"+model.threshold+"可用"
            }

            // A recycled holder may still carry the listener from its last bind. Only mode 1 sets
            // a new one.
            holder1.text8.setOnClickListener(null)
            //设置过期或者使用的显示效果
            when(type){
                1->{//可用
                    holder1.isSelectStyle(true)
                    holder1.text8.visibility=View.VISIBLE
                    holder1.img3.visibility=View.GONE
                    holder1.text8.setOnClickListener {
                        myRedPacketAdapterCallback?.onClickCallback(model)
                    }
                }
                2->{//过期
                    holder1.isSelectStyle(false)
                    holder1.text8.visibility=View.GONE
                    holder1.img3.visibility=View.VISIBLE
                    holder1.img3.setImageResource(R.mipmap.order_state_s1)
                }
                3->{//使用
                    holder1.isSelectStyle(false)
                    holder1.text8.visibility=View.GONE
                    holder1.img3.visibility=View.VISIBLE
                    holder1.img3.setImageResource(R.mipmap.order_state_s2)
                }
            }

            //基础日期转换
            var expireTime = model.expireTime//过期时间
            // Keeps the text before the first space and turns each dash into a dot for display.
            var expireTimeStr:String=expireTime.split(" ")[0].replace("-",".")
            // Stops any countdown left over from the coupon this holder showed before, before
            // deciding whether to start a new one.
            holder1.stopTime()
            //判断现在的时间大于开始时间
            if(TimeUtil.isGreaterToday(model.vaildDateStart)){
                //设置第四行效果
                holder1.text4.text=expireTimeStr+" 到期"

                //获取到期时间的毫秒
                var timeLong=CommonUtils.getTimeLong2(model.expireTime)
                //获取关于这个时间的具体的 到期时间 倒计时
                var list=CommonUtils.getDatePoor(timeLong)
                var days=list[0]
                var hour=list[1]
                // A countdown starts only with 0 whole days left, at most 24 hours, and
                // isCheckTime true. For example, 5 hours left gives days 0 and hour 5, so the
                // first tick immediately replaces the "到期" text.
                if(days==0L&&hour<=24&&isCheckTime){
                    //设置倒计时
                    holder1.startTime(model.id,model.expireTime)
                }
            }else{//设置第四行效果
                // Before the valid start, the row shows the start-to-expiry range, and no
                // countdown is considered.
                var vaildDateStart = model.vaildDateStart
                var vaildDateStartStr:String=vaildDateStart.split(" ")[0].replace("-",".")
                //设置第四行效果
                holder1.text4.text=vaildDateStartStr+" - "+expireTimeStr+" 可用"
            }
            holder1.hintBt.setOnClickListener {
                myRedPacketAdapterCallback?.onRedPacketHintDialog(model)
            }
        }catch (e:Exception){
            // Any exception while binding is only printed, and the rest of the binding for that
            // row is skipped.
            e.printStackTrace()
        }
    }

    /**
     * Implemented by the host. onClickCallback fires only in mode 1 from text8, and
     * onRedPacketHintDialog fires from hintBt in every mode.
     */
    interface MyRedPacketAdapterCallback{
        fun onClickCallback(model:Coupon.UserCoupon)
        fun onRedPacketHintDialog(model:Coupon.UserCoupon)
    }
}

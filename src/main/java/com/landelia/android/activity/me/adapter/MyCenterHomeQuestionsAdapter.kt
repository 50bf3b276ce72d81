/*
 * Lists Customer.HomePageQuestion items and passes the tapped item to
 * myCenterHomeQuestionsAdapterCallback. Each row shows the question content, a formatted answer
 * count and a formatted creation time. setData replaces the adapter's list and addData appends to
 * it, and both rebind all rows afterwards. This adapter has no single-row removal.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Customer

class MyCenterHomeQuestionsAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context = context
    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<Customer.HomePageQuestion>()

    fun setData(list: MutableList<Customer.HomePageQuestion>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: MutableList<Customer.HomePageQuestion>) {
        // Appending nothing skips the redraw; otherwise the whole list is rebound, not just the
        // new range.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    // onCreateViewHolder(加载视图)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = layoutInflater.inflate(R.layout.item_my_center_home_questions, null)
        return MyViewHolder(view)
    }

    //返回数据长度
    override fun getItemCount(): Int {
        return list.size
    }

    // onBindViewHolder(绑定数据)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //viewHolder为实体类
        val viewHolder: MyViewHolder = holder as MyViewHolder
        val model = list[position]
        //获取模型数据
        viewHolder.titleText.text = model.content
        // The formatted count is wrapped in fixed text: if getCountStyle1 returns N for answerNum,
        // the row reads 共有N个回答.
        viewHolder.countText.text = "共有" + CommonUtils.getCountStyle1(model.answerNum) + "个回答"
        viewHolder.timeText.text = CommonUtils.getYearMouth(model.createTime)
        // Each bind sets a new listener, replacing the one from the holder's previous row; it
        // captures model, so a tap reports the item shown now.
        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                //defense 防御
                myCenterHomeQuestionsAdapterCallback?.onClickCallback(model)
            }
        })
    }

    //点击事件实现
    var myCenterHomeQuestionsAdapterCallback: MyCenterHomeQuestionsAdapterCallback? = null

    //声明接口
    interface MyCenterHomeQuestionsAdapterCallback {
        fun onClickCallback(model: Customer.HomePageQuestion)
    }

    //实体类
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val titleText: TextView
        val countText: TextView
        val timeText: TextView

        init {
            titleText = this.itemView.findViewById(R.id.titleText)
            countText = this.itemView.findViewById(R.id.countText)
            timeText = this.itemView.findViewById(R.id.timeText)
        }

    }
}

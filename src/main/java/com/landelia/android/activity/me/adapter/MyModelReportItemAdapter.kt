/*
 * Lists Model.ModelListInfo records as rows showing storeName and cTime, and hands the tapped
 * record to myModelReportItemAdapterCallback. setData swaps in a new list and addData appends,
 * each then rebinding every row. getItemCount and onBindViewHolder both read that same list, so
 * the list and the notify call must change together.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Model

class MyModelReportItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context = context
    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<Model.ModelListInfo>()

    fun setData(list: MutableList<Model.ModelListInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: MutableList<Model.ModelListInfo>) {
        // An empty page leaves both the list and the displayed rows unchanged.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    // onCreateViewHolder(加载视图)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = layoutInflater.inflate(R.layout.item_my_model_report_item, null)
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
        viewHolder.text1.text = model.storeName
        viewHolder.text2.text = model.cTime

        // Set again on each bind; the captured model makes the tap report this row's record, and a
        // null callback makes the tap a no-op.
        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                //defense 防御
                myModelReportItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    //点击事件实现
    var myModelReportItemAdapterCallback: MyModelReportItemAdapterCallback? = null

    //声明接口
    interface MyModelReportItemAdapterCallback {
        fun onClickCallback(model: Model.ModelListInfo)
    }

    //实体类
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text1: TextView
        val text2: TextView

        init {
            text1 = itemView.findViewById(R.id.text1)
            text2 = itemView.findViewById(R.id.text2)
        }

    }
}

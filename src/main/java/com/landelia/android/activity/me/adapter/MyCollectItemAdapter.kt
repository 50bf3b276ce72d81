/*
 * Renders Project.ProjectBaseItem rows as cards and reports a tapped item through
 * myCollectItemAdapterCallback. Each card shows a picture, title, price, hospital name, distance,
 * kind name, sales count and a divider. The list lives here and is changed through setData
 * (replace), addData (append) and delData (remove one), each followed by a notify call.
 * onBindViewHolder picks the title and price format from itemProperty. It toggles the divider by
 * position, so only the last row lacks one.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class MyCollectItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context = context
    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<Project.ProjectBaseItem>()

    fun setData(list: MutableList<Project.ProjectBaseItem>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: MutableList<Project.ProjectBaseItem>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun delData(position: Int) {
        // Throws for a position outside 0 until list.size; only the removed row is animated out.
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    // onCreateViewHolder(加载视图)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = layoutInflater.inflate(R.layout.item_my_collect_item, null)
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

        if (!TextUtils.isEmpty(model.itemPicturePath)) {
            // Only the first picture of the comma-separated list is loaded, so "a.jpg,b.jpg" loads
            // fileUrl/a.jpg. An empty or null path clears the picture instead.
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl.toString() + "/" + model.itemPicturePath.split(",")[0], viewHolder.img)
        } else {
            viewHolder.img.setImageDrawable(null)
        }

        // Values 1 and 2 title the item as 【kindName】itemName, so kindName A and itemName B give
        // 【A】B. Value 3 uses the fixed 【套餐】 prefix, and any other value sets neither title nor
        // price.
        when (model.itemProperty) {
            1 -> {
                CommonUtils.showProductName(viewHolder.titleText, "【${model.kindName}】${model.itemName}")
                viewHolder.priceText.text = CommonUtils.getPriceStyle3(model.minPrice)
            }
            2 -> {
                CommonUtils.showProductName(viewHolder.titleText, "【${model.kindName}】${model.itemName}")
                if (!TextUtils.isEmpty(model.minPrice) && !TextUtils.isEmpty(model.maxPrice)) {
                    // Both prices lose their fraction before formatting: minPrice 199.50 and
                    // maxPrice 399.00 become 199 and 399, and toInt also drops leading zeros. A
                    // whole part that is not an integer throws NumberFormatException.
                    viewHolder.priceText.text = CommonUtils.getPriceRangeStyle1(model.minPrice.split(".")[0].toInt().toString(), model.maxPrice.split(".")[0].toInt().toString())
                } else {
                    // Shown when either bound is null or empty, since TextUtils.isEmpty is true
                    // for both.
                    viewHolder.priceText.text = "价格错误"
                }
            }
            3 -> {
                CommonUtils.showProductName(viewHolder.titleText, "【套餐】" + model.itemName)
                viewHolder.priceText.text = CommonUtils.getPriceStyle1(model.minPrice)
            }
        }

        viewHolder.hospitalName.text = model.hospitalName
        viewHolder.distanceText.text = LocationUtils.getDistanceStr(model.hospitalCoordinate)
        viewHolder.schemeText.text = model.kindName
        viewHolder.saleText.text = "已售" + CommonUtils.getCountStyle1(model.sellCount)
        //去除最后一个item分割线
        if (position == list.size - 1) {
            viewHolder.bottomViewLine.visibility = View.GONE
        } else {
            viewHolder.bottomViewLine.visibility = View.VISIBLE
        }
        // The listener captures model, not position, so after delData shifts rows a tap still
        // reports the item that row was bound with.
        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                //defense 防御
                myCollectItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    //点击事件实现
    var myCollectItemAdapterCallback: MyCollectItemAdapterCallback? = null

    //声明接口
    interface MyCollectItemAdapterCallback {
        fun onClickCallback(model: Project.ProjectBaseItem)
    }

    //实体类
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val img: QMUIRadiusImageView
        val titleText: TextView
        val hospitalName: TextView
        val distanceText: TextView
        val priceText: TextView
        val schemeText: TextView
        val saleText: TextView
        val bottomViewLine:View

        init {
            img = this.itemView.findViewById(R.id.img)
            titleText = this.itemView.findViewById(R.id.titleText)
            hospitalName = this.itemView.findViewById(R.id.hospitalName)
            distanceText = this.itemView.findViewById(R.id.distanceText)
            priceText = this.itemView.findViewById(R.id.priceText)
            schemeText = this.itemView.findViewById(R.id.schemeText)
            saleText = this.itemView.findViewById(R.id.saleText)
            bottomViewLine = this.itemView.findViewById(R.id.bottomViewLine)
        }

    }
}

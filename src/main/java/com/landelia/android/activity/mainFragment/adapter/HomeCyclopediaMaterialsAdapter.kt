/*
 * Shows a RecyclerView list of Wiki.WikiInstrumentInfo rows. Each row is inflated from
 * item_home_cyclopedia_materials and filled in onBindViewHolder with a title, a description, a
 * characteristic, a price, a usage count and the first picture. The page fills the list with
 * setData, which replaces every row, or with addData, which appends rows. Both redraw the whole
 * list with notifyDataSetChanged.
 */
package com.landelia.android.activity.mainFragment.adapter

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
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Wiki

/**
 * 百科 材料/仪器 列表
 */
class HomeCyclopediaMaterialsAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Wiki.WikiInstrumentInfo>()

    /**
     * 1 材料(药品) 2 仪器
     */
    var type = 1
        /**
         * The JVM name of the property setter is changed so that it does not clash with the
         * explicit setType(Int) below. Without the rename, both would compile to the same
         * setType(int) signature.
         */
        @JvmName("setTypeValue") set

    fun setType(type: Int) {
        this.type = type
    }

    fun setData(list: List<Wiki.WikiInstrumentInfo>) {
        this.list.clear()
        this.list.addAll(list)
        // The whole list is redrawn because no change range is computed.
        notifyDataSetChanged()
    }

    fun addData(list: List<Wiki.WikiInstrumentInfo>) {
        // An empty page of results is ignored, so the list is not redrawn.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(R.layout.item_home_cyclopedia_materials, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]

        viewHolder.titleText.text = model.instrumentName
        // A null or empty description shows the placeholder "暂无" instead of a blank line. The
        // price below works the same way.
        viewHolder.contentText.text = if (TextUtils.isEmpty(model.instrumentDesc)) "暂无" else model.instrumentDesc
        viewHolder.text1.text = model.characteristic
        viewHolder.text2.text = if (TextUtils.isEmpty(model.price)) "暂无" else model.price
        // The count is formatted by CommonUtils.getCountStyle1, and "个" is then appended.
        viewHolder.text3.text = CommonUtils.getCountStyle1(model.applyItemsCount) + "个"
        // 多张图片以逗号分隔, 只显示第一张
        if (!TextUtils.isEmpty(model.pics)) {
            // For example, pics "a.jpg,b.jpg" loads fileUrl + "/a.jpg".
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.pics.split(",")[0], viewHolder.img)
        } else {
            // Holders are recycled, so the image must be cleared. Otherwise a row without pictures
            // would keep the image of the row it last showed.
            viewHolder.img.setImageDrawable(null)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val contentText: TextView = itemView.findViewById(R.id.contentText)
        val text1: TextView = itemView.findViewById(R.id.text1)
        val text2: TextView = itemView.findViewById(R.id.text2)
        val text3: TextView = itemView.findViewById(R.id.text3)
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.imgView)
    }
}

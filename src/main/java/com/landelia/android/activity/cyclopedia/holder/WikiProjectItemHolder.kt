/*
 * Binds one project row in a search list. The adapter item is cast to Data, and its wrapped
 * Project.ProjectBaseItem supplies the picture and, depending on itemProperty, the title, hint and
 * price. The hospital name, distance and sales fields are then filled the same way for every kind.
 * Tapping the row opens StoreDetailsMainActivity for that item.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Project

class WikiProjectItemHolder(context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_search_project, null)) {

    companion object {
        /**
         * Each call inflates a new view through the constructor, so every holder owns its own row
         * layout.
         */
        fun getHolder(context: Context): WikiProjectItemHolder {
            return WikiProjectItemHolder(context)
        }
    }

    /**
     * The adapter must pass a Data to onBindViewHolder, because the bind casts to it and a
     * different type throws ClassCastException.
     */
    class Data(val model: Project.ProjectBaseItem)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val model = (item as WikiProjectItemHolder.Data).model
        /**
         * itemPicturePath may list several paths separated by commas, and only the first is shown:
         * "a.jpg,b.jpg" loads getFileUrl() + "/a.jpg".
         */
        if (!TextUtils.isEmpty(model.itemPicturePath)) {
            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.itemPicturePath.split(",")[0], holder.itemView.findViewById<QMUIRadiusImageView>(R.id.img))
        } else {
            // Clearing the image keeps a recycled row from showing the picture of the item it was
            // last bound to.
            holder.itemView.findViewById<QMUIRadiusImageView>(R.id.img).setImageDrawable(null)
        }
        /**
         * Only the values 1, 2 and 3 set the title, hint and price. Any other value leaves those
         * views as the previous binding left them.
         */
        when (model.itemProperty) {
            1 -> {
                val title = "【" + model.kindName + "】" + model.itemName
                // The highlight color is read from the title view's own context, and an empty
                // string is passed as the third argument.
                val titleSpan = CommonUtils.matcherSearchTitle(ContextCompat.getColor(holder.itemView.findViewById<TextView>(R.id.titleText).context, R.color.red1), title, "")
                CommonUtils.showProductName(holder.itemView.findViewById(R.id.titleText), titleSpan)
                // The hint is made visible again because branch 3 hides it and the view may be
                // reused.
                holder.itemView.findViewById<TextView>(R.id.hintText).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.hintText).text = "本院有" + model.hospitalProjectCount + "个【" + model.kindName + "】方案"
                holder.itemView.findViewById<TextView>(R.id.priceText).text = CommonUtils.getPriceStyle3(model.minPrice)
            }
            2 -> {
                val title = "【" + model.kindName + "】" + model.itemName
                val titleSpan = CommonUtils.matcherSearchTitle(ContextCompat.getColor(holder.itemView.findViewById<TextView>(R.id.titleText).context, R.color.red1), title, "")
                CommonUtils.showProductName(holder.itemView.findViewById(R.id.titleText), titleSpan)
                holder.itemView.findViewById<TextView>(R.id.hintText).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.hintText).text = "面诊定制专属方案"
                // Both prices must be non-empty, or the fixed error text is shown instead of a
                // range.
                if (TextUtils.isEmpty(model.minPrice) || TextUtils.isEmpty(model.maxPrice)) {
                    holder.itemView.findViewById<TextView>(R.id.priceText).text = "价格错误"
                } else {
                    // Splitting at "." drops the fraction before parsing, so "199.00" gives "199".
                    // A non-numeric or out-of-range integer part makes parseInt throw
                    // NumberFormatException.
                    val minPrice = Integer.parseInt(model.minPrice.split(".")[0]).toString()
                    val maxPrice = Integer.parseInt(model.maxPrice.split(".")[0]).toString()
                    holder.itemView.findViewById<TextView>(R.id.priceText).text = CommonUtils.getPriceRangeStyle1(minPrice, maxPrice)
                }
            }
            3 -> {
                // Branch 3 uses a fixed bracketed prefix instead of kindName, and has no hint
                // line.
                val title = "【套餐】" + model.itemName
                val titleSpan = CommonUtils.matcherSearchTitle(ContextCompat.getColor(holder.itemView.findViewById<TextView>(R.id.titleText).context, R.color.red1), title, "")
                CommonUtils.showProductName(holder.itemView.findViewById(R.id.titleText), titleSpan)
                holder.itemView.findViewById<TextView>(R.id.hintText).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.priceText).text = CommonUtils.getPriceStyle1(model.minPrice)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.hospitalName).text = model.hospitalName
        holder.itemView.findViewById<TextView>(R.id.distanceText).text = LocationUtils.getDistanceStr(model.hospitalCoordinate)
        /**
         * schemeText is hidden on every bind, whatever the item's kind.
         */
        holder.itemView.findViewById<TextView>(R.id.schemeText).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.saleText).text = "已售" + CommonUtils.getCountStyle1(model.sellCount)


        /**
         * A new listener is set on each bind so that the click uses this binding's model, not one
         * captured by an earlier bind.
         */
        itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                StoreDetailsMainActivity.Start(itemView.context, model.itemId, model.itemProperty)
            }
        })
    }
}

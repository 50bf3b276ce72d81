/*
 * Inflates a store project row and fills it from a Project.ProjectBaseItem. The item property (1,
 * 2 or 3) decides the name prefix, the hint line and how the price looks. Properties 1 and 3 show
 * one price: the coupon price when the item is flagged for it, otherwise the minimum price.
 * Property 2 shows a whole-number min–max range, or an error text if either bound is empty. Every
 * row then gets the same picture, sales count, distance and hospital name. A click opens the store
 * details screen with the item id and property. getHolder is the factory, and each call inflates a
 * new view.
 */
package com.landelia.android.activity.mainFragment.adapter.viewHolder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.makeramen.roundedimageview.RoundedImageView

import wellalia.Project

/**
 * Because the layout is inflated with a null parent, the layout_ attributes on its root are not
 * applied to the item view.
 */
class StoreProjectItemViewHolder(val context: Context) : LinearHolder(
    LayoutInflater.from(
        context
    ).inflate(R.layout.item_store_project_item, null)
) {
    /**
     * Any item that is not a ProjectBaseItem fails the cast with a ClassCastException. Views are
     * looked up on this holder's itemView, but the click listener is set on the itemView of the
     * holder passed in.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val model = item as Project.ProjectBaseItem

        // A property value other than 1, 2 or 3 matches no branch. The name, hint, voucher label
        // and price then keep whatever they held before.
        when(model.getItemProperty()){
            1 -> {
                val showStr = "【"+model.getKindName()+"】"+model.getItemName()
                CommonUtils.showProductName(itemView.findViewById(R.id.projectName), showStr)

                itemView.findViewById<TextView>(R.id.hintText).visibility = View.VISIBLE
                // For example, a count of 5 and kind "X" give "本院有5个【X】方案".
                itemView.findViewById<TextView>(R.id.hintText).text = "本院有"+model.getHospitalProjectCount()+"个【"+model.getKindName()+"】方案"

                // When the coupon flag is set, the coupon price is shown with the after-voucher
                // label. Otherwise the minimum price is shown and the label is hidden.
                if (model.getIsShowCouponPrice()){
                    itemView.findViewById<TextView>(R.id.AfterVoucherText).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(model.getCouponPrice())
                }else{
                    itemView.findViewById<TextView>(R.id.AfterVoucherText).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(model.getMinPrice())
                }
            }
            2 -> {
                val showStr = "【"+model.getKindName()+"】"+model.getItemName()
                CommonUtils.showProductName(itemView.findViewById(R.id.projectName), showStr)

                itemView.findViewById<TextView>(R.id.hintText).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.hintText).text = "面诊定制专属方案"
                itemView.findViewById<TextView>(R.id.AfterVoucherText).visibility = View.GONE

                // A range needs both bounds. If either one is empty, the fixed error text is shown
                // instead.
                if(!TextUtils.isEmpty(model.getMinPrice()) && !TextUtils.isEmpty(model.getMaxPrice())){
                    // Only the integer part of each price is shown
                    val minStr = model.getMinPrice()
                    // For example, "1280.50" becomes "1280", and the toInt round trip also turns
                    // "0099" into "99".
                    val minPrice = minStr.split(".")[0].toInt().toString()

                    val maxStr = model.getMaxPrice()
                    val maxPrice = maxStr.split(".")[0].toInt().toString()

                    itemView.findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceRangeStyle1(minPrice,maxPrice)
                }else{
                    itemView.findViewById<TextView>(R.id.priceText1).text = "价格错误"
                }
            }
            3 -> {
                // Package rows always use the fixed 【套餐】 prefix instead of the kind name, and they
                // hide the hint line.
                val showStr = "【套餐】"+model.getItemName()
                CommonUtils.showProductName(itemView.findViewById(R.id.projectName), showStr)

                itemView.findViewById<TextView>(R.id.hintText).visibility = View.GONE

                if (model.getIsShowCouponPrice()){
                    itemView.findViewById<TextView>(R.id.AfterVoucherText).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(model.getCouponPrice())
                }else{
                    itemView.findViewById<TextView>(R.id.AfterVoucherText).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(model.getMinPrice())
                }
            }
        }

        if (!TextUtils.isEmpty(model.getItemPicturePath())){
            // Only the first of the comma-separated paths is shown, so "a.jpg,b.jpg" loads fileUrl
            // + "/a.jpg". An empty path clears the image.
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.getItemPicturePath().split(",")[0],itemView.findViewById<RoundedImageView>(R.id.img))
        } else {
            itemView.findViewById<RoundedImageView>(R.id.img).setImageDrawable(null)
        }

        // The sales count is formatted by CommonUtils.getCountStyle1 and follows the fixed 已售
        // prefix.
        itemView.findViewById<TextView>(R.id.salesQuantityText).text = "已售" + CommonUtils.getCountStyle1(model.getSellCount())
        // The distance text comes from the hospital coordinate through LocationUtils.
        itemView.findViewById<TextView>(R.id.distanceText).text = LocationUtils.getDistanceStr(model.getHospitalCoordinate())
        itemView.findViewById<TextView>(R.id.horizontalAddressText).text = model.getHospitalName()

        // A new listener is set on every bind, so a reused row opens the item it is currently
        // showing.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                StoreDetailsMainActivity.Start(
                    context,
                    model.getItemId(),
                    model.getItemProperty()
                )
            }
        })
    }

    companion object {
        /**
         * Each call builds a new holder that inflates its own row view.
         */
        fun getHolder(context: Context): StoreProjectItemViewHolder {
            return StoreProjectItemViewHolder(context)
        }
    }
}

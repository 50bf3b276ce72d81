/*
 * Fills one goods row of the search list from an Appsearch.SearchListItem and the current search
 * key. goodsKind picks the title, hint and price: 1 prefixes the kind name, shows its scheme count
 * and shows one price; 2 prefixes the kind name and shows a price range; 3 marks a package, hides
 * the hint and shows one price. The title goes through matcherSearchTitle with the red1 colour and
 * the search key before showProductName sets it. A tap opens StoreDetailsMainActivity with the
 * goods id and kind.
 */
package com.landelia.android.activity.search.adapter.viewHolder

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Appsearch

class SearchProjectViewHolder(itemView: View) : SearchBaseViewHolder(itemView) {
    companion object {
        val viewId: Int
            get() = R.layout.item_search_project
    }
    val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
    val titleText: TextView = itemView.findViewById(R.id.titleText)
    val hospitalName: TextView = itemView.findViewById(R.id.hospitalName)
    val distanceText: TextView = itemView.findViewById(R.id.distanceText)
    val priceText: TextView = itemView.findViewById(R.id.priceText)
    val schemeText: TextView = itemView.findViewById(R.id.schemeText)
    val saleText: TextView = itemView.findViewById(R.id.saleText)
    val hintText: TextView = itemView.findViewById(R.id.hintText)
    val bottomViewLine: View = itemView.findViewById(R.id.bottomViewLine)

    fun isShowLine(isShow: Boolean) {
        if (isShow) {
            bottomViewLine.visibility = View.VISIBLE
        } else {
            bottomViewLine.visibility = View.INVISIBLE
        }
    }

    fun setData(model: Appsearch.SearchListItem,searchKey:String) {
        // goodsIcon holds comma-separated paths, and only the first is loaded. An empty field
        // clears the picture a reused row may still show.
        if (!TextUtils.isEmpty(model.getGoodsIcon())){
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl.toString() + "/" + model.getGoodsIcon().split(",")[0],
                img
            )
        } else {
            img.setImageDrawable(null)
        }
        var titleStr =""
        // A goodsKind outside 1 to 3 matches no branch, so the title, hint and price keep whatever
        // the row showed before.
        when (model.getGoodsKind()) {
            1 -> {
                // The kind name is put in brackets before the goods name, e.g. kind K and goods G
                // give 【K】G.
                titleStr="【"+model.getKindName()+"】"+model.getGoodsName()

                val  str = CommonUtils.matcherSearchTitle( ContextCompat.getColor(titleText.context, R.color.red1),titleStr,searchKey )
                CommonUtils.showProductName(titleText, str)

                hintText.visibility=View.VISIBLE
                // For example, kindSchemeNumber 3 with kindName K gives 本院有3个【K】方案.
                hintText.text = "本院有" + model.getKindSchemeNumber() + "个【" + model.getKindName() + "】方案"

                priceText.text = CommonUtils.getPriceStyle3(model.getMinPrice())
            }
            2 -> {
                titleStr="【"+model.getKindName()+"】"+model.getGoodsName()

                val  str = CommonUtils.matcherSearchTitle( ContextCompat.getColor(titleText.context, R.color.red1),titleStr,searchKey )
                CommonUtils.showProductName(titleText, str)

                hintText.visibility=View.VISIBLE
                hintText.text = "面诊定制专属方案"

                //价格范围
                if (!TextUtils.isEmpty(model.getMinPrice()) && !TextUtils.isEmpty(model.getMaxPrice())){
                    // Only the part before the first dot is kept, so 1999.50 becomes 1999 and
                    // 0800.00 becomes 800. A value like .5 leaves an empty part, and any part that
                    // is not an Int makes toInt throw.
                    val min = model.getMinPrice().split(".")[0].toInt().toString()
                    val max = model.getMaxPrice().split(".")[0].toInt().toString()
                    priceText.text = CommonUtils.getPriceRangeStyle1(min, max)
                }else{
                    priceText.text = "价格错误"
                }

            }
            3 -> {
                //套餐
                titleStr="【套餐】"+model.getGoodsName()

                val  str = CommonUtils.matcherSearchTitle( ContextCompat.getColor(titleText.context, R.color.red1),titleStr,searchKey )
                CommonUtils.showProductName(titleText, str)

                hintText.visibility=View.GONE

                // Packages format their single price with getPriceStyle1, while kind 1 uses
                // getPriceStyle3.
                priceText.text = CommonUtils.getPriceStyle1(model.getMinPrice())
            }
        }

        hospitalName.text = model.getHospitalName()
        distanceText.text=LocationUtils.getDistanceStr(model.hospitalCoordinate)

        // The scheme text is hidden for every kind.
        schemeText.visibility=View.GONE
        saleText.text="已售"+CommonUtils.getCountStyle1(model.getSaleNumber())

        itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                // goodsKind is passed along with goodsId. The listener is replaced on each bind,
                // so a recycled row opens the goods it now shows.
                StoreDetailsMainActivity.Start(itemView.context,model.goodsId,model.goodsKind)
            }
        })
    }
}

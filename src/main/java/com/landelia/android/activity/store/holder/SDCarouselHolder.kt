/*
 * Fills a product header with an image carousel, a name, price lines and an optional video button.
 * The data source is chosen by the model's type: 1 reads data1, 2 reads data2 and 3 reads data3,
 * and only that one lateinit property is touched. Each branch collects the comma-separated picture
 * paths and the video path and length, then writes the name and price views. Types 1 and 3 also
 * show a price after coupon discount. After the branch, the shared paths list and video path feed
 * the click and page callbacks of the one CarouselViewManager, and the paths are then handed to it
 * for display.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.store.manager.StoreDetailsViewManager
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.CarouselViewManager
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.android.synthetic.main.item_sd_carousel.view.*

import wellalia.Project

class SDCarouselHolder(var context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_carousel, null)) {
    /**
     * One manager per holder; each bind passes it new callbacks that capture that bind's own paths
     * list.
     */
    private val carouselViewManager = CarouselViewManager()

    init {
        itemView.setTag("MatchParent")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Any non-SDCarouselModel item throws ClassCastException.
        val itemModel = item as SDCarouselModel
        // If type is not 1, 2 or 3, these defaults remain, giving a hidden video button and an
        // empty carousel.
        var videoHttpPath = ""
        var videoTimeLength = 0
        val paths = ArrayList<String>()
        when (itemModel.type) {
            //产品
            1 -> {
                val item1 = itemModel.data1
                videoHttpPath = item1.itemVideoPath
                videoTimeLength = item1.itemVideoTimeLength
                // An empty picture path leaves paths empty; otherwise "a.jpg,b.jpg" yields two
                // entries.
                if (!TextUtils.isEmpty(item1.itemPicturePath)) {
                    paths.clear()
                    paths.addAll(item1.itemPicturePath.split(","))
                }
                // For example, kindName "X" and itemName "Y" give "【X】Y".
                val productName = "【" + item1.kindName + "】" + item1.itemName
                CommonUtils.showProductName(itemView.productName, productName)
                itemView.productPrice1.text = CommonUtils.getPriceStyle2(item1.minPrice)
                itemView.productPrice2.visibility = View.GONE
                // INVISIBLE rather than GONE keeps the reference-price line's space when there is
                // no reference price.
                if (!TextUtils.isEmpty(item1.sku.referencePrice)) {
                    itemView.productPrice3.visibility = View.VISIBLE
                    itemView.productPrice3.text = "市场参考价：¥" + item1.sku.referencePrice
                } else {
                    itemView.productPrice3.visibility = View.INVISIBLE
                }
                // The coupon discount is subtracted from the integer price, and a negative result
                // is clamped to 0 before changeF2Y formats it; for example, price 500 with
                // discount 800 shows 0.
                val price = CommonUtils.getPriceInt(item1.minPrice)
                val discountPrice = StoreDetailsViewManager.getDiscountCouponPrice(item1.minPrice, item1.sku.couponInfoList)
                // A zero discount hides the discounted-price row.
                if (discountPrice != 0) {
                    itemView.productPrice4View.visibility = View.VISIBLE
                    val newPrice = price - discountPrice
                    itemView.productPrice4.text = CommonUtils.getPriceStyle2(CommonUtils.changeF2Y(if (newPrice < 0) 0 else newPrice))
                } else {
                    itemView.productPrice4View.visibility = View.GONE
                }
            }

            //定制
            2 -> {
                val item2 = itemModel.data2
                videoHttpPath = item2.itemVideoPath
                videoTimeLength = item2.itemVideoTimeLength
                if (!TextUtils.isEmpty(item2.itemPicturePath)) {
                    paths.clear()
                    paths.addAll(item2.itemPicturePath.split(","))
                }
                // Only the custom and package branches set the tips label.
                itemView.productTips.visibility = View.VISIBLE
                itemView.productTips.text = "定制"
                val productName = "【" + item2.kindName + "】" + item2.itemName
                CommonUtils.showProductNameOfCustom(itemView.productName, productName)
                // Custom items show a min–max range instead of a single price, and no coupon row
                // is computed for them.
                itemView.productPrice1.text = CommonUtils.getPriceRangeStyle1(item2.minPrice, item2.maxPrice)
                itemView.productPrice2.visibility = View.GONE
                if (!TextUtils.isEmpty(item2.sku.referencePrice)) {
                    itemView.productPrice3.visibility = View.VISIBLE
                    itemView.productPrice3.text = "市场参考价：¥" + item2.sku.referencePrice
                } else {
                    itemView.productPrice3.visibility = View.INVISIBLE
                }
            }

            //套餐
            3 -> {
                val item3 = itemModel.data3
                videoHttpPath = item3.combinationVideoPath
                videoTimeLength = item3.combinationVideoTimeLength
                if (!TextUtils.isEmpty(item3.combinationPicturePath)) {
                    paths.clear()
                    paths.addAll(item3.combinationPicturePath.split(","))
                }
                itemView.productTips.visibility = View.VISIBLE
                itemView.productTips.text = "套餐"
                val productName = item3.combinationName.toString()
                // Passes 44dp, converted to pixels for the current screen density, to
                // getSpannableString.
                itemView.productName.text = CommonUtils.getSpannableString(productName, QMUIDisplayHelper.dpToPx(44))
                itemView.productPrice1.text = CommonUtils.getPriceStyle2(item3.combinationPrice)
                // The original price is shown only when it differs from the package price.
                if (item3.combinationPrice == item3.oldCombinationPrice) {
                    itemView.productPrice2.visibility = View.GONE
                } else {
                    itemView.productPrice2.visibility = View.VISIBLE
                    itemView.productPrice2.text = "原价" + CommonUtils.getPriceStyle2(item3.oldCombinationPrice)
                    // Assigning flags replaces the TextView paint's flags with strike-through
                    // alone rather than adding it to the existing flags.
                    itemView.productPrice2.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                }
                val price = CommonUtils.getPriceInt(item3.combinationPrice)
                val discountPrice = StoreDetailsViewManager.getDiscountCouponPrice(item3.combinationPrice, item3.couponInfoList)
                if (discountPrice != 0) {
                    itemView.productPrice4View.visibility = View.VISIBLE
                    val newPrice = price - discountPrice
                    itemView.productPrice4.text = CommonUtils.getPriceStyle2(CommonUtils.changeF2Y(if (newPrice < 0) 0 else newPrice))
                } else {
                    itemView.productPrice4View.visibility = View.GONE
                }
            }
        }
        // The video button depends only on whether the chosen branch supplied a video path.
        if (TextUtils.isEmpty(videoHttpPath)) {
            itemView.videoBt.visibility = View.GONE
        } else {
            itemView.videoBt.visibility = View.VISIBLE
            // Duration from getTimeOfMS, followed by an apostrophe.
            itemView.videoText.text = CommonUtils.getTimeOfMS(videoTimeLength) + "'"
            itemView.videoText.setOnClickListener {
                LogUtils.e("视频", videoHttpPath)
                // Only the first comma-separated entry is played, joined to
                // HttpMethodManger.fileUrl with a slash; "v1.mp4,v2.mp4" plays fileUrl +
                // "/v1.mp4".
                val videoPath = HttpMethodManger.fileUrl + "/" + videoHttpPath.split(",")[0]
                PreviewMainActivity.Companion.StartForOneVideo(context, videoPath)
            }
        }

        carouselViewManager.setCarouselViewManager1Callback(object : CarouselViewManager.CarouselViewManager1Callback {
            // Tapping a page opens the full image preview at that index over the same paths list;
            // the data argument is not used.
            override fun onItemClick(index: Int, data: APPConfigurationModel.Data) {
                PreviewMainActivity.Companion.StartForAllImage(context, index, paths)
            }
        })
        carouselViewManager.setCarouselViewManager2Callback(object : CarouselViewManager.CarouselViewManager2Callback {
            override fun onPageSelected(index: Int) {
                // Shows the selected index over the total, for example "2 / 5" with five paths.
                itemView.resCountText.text = index.toString() + " / " + paths.size
            }
        })
        // Callbacks are registered before the data is set, so they are already in place when
        // paging starts.
        carouselViewManager.setCarouselTopDataOfString(context, itemView.ultraViewPagerTop, paths)
    }

    companion object {
        fun getHolder(context: Context): SDCarouselHolder {
            return SDCarouselHolder(context)
        }
    }

    /**
     * type selects which lateinit property is read during binding; reading one that was never
     * assigned throws UninitializedPropertyAccessException.
     */
    class SDCarouselModel(val type: Int) {
        lateinit var data1: Project.AppProjectDetails
        lateinit var data2: Project.AppProjectCustomDetails
        lateinit var data3: Project.AppCombinationBaseDetails
    }
}

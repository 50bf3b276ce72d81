/*
 * Turns ItemCommentInfo entries into StoreEvaluateItemModel items and shows them in a
 * RecyclerView, using one of seven holder classes for each item. The holder is chosen by the
 * item's itemViewType, which convert derives from the number of images and whether a video is
 * attached. setData replaces the backing list and addData appends to it, and both trigger a
 * redraw. On each bind, a holder receives this adapter as its refresh callback, along with a click
 * handler. A click of type 6 opens the details screen, which is also given the adapter.
 * onRefreshData can then swap in an updated model, matched by comment id.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView0Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView1Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView2Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView3Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView4Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView5Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView6Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateViewBaseHolder
import com.landelia.android.activity.storeEvaluate.StoreEvaluateDetailsActivity

import wellalia.Comment.ItemCommentInfo

class StoreEvaluateItemAdapter constructor(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    StoreEvaluateItemAdapterRefreshCountCallback {
    var layoutInflater = LayoutInflater.from(context)
    /**
     * Owned by the adapter: setData and addData copy the elements into it and never keep the
     * caller's list.
     */
    var list: ArrayList<StoreEvaluateItemModel> = arrayListOf()
    var isEdit: Boolean = false
    /**
     * Copied onto each holder only when it is bound, so a change shows up only after the rows are
     * rebound.
     */
    var itemStyle = 0
    public var storeEvaluateItemAdapterCallback: StoreEvaluateItemAdapterCallback? = null
    public var evaluateItemEditCallback:EvaluateItemEditCallback? = null

    /**
     * Produces one model per entry, in the input order; an empty input gives an empty list.
     */
    public fun convertData(list: List<ItemCommentInfo>): java.util.ArrayList<StoreEvaluateItemModel> {
        val aList = arrayListOf<StoreEvaluateItemModel>()
        list.forEach {
            aList.add(convert(it))
        }
        return aList
    }

    public fun setData(list: List<StoreEvaluateItemModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    public fun addData(list: List<StoreEvaluateItemModel>) {
        // An empty addition skips the full redraw.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Because the root is null, the layout_* attributes on the item layout's root view are not
        // applied when it is inflated.
        val view = layoutInflater.inflate(R.layout.item_store_evaluate_item, null)
        // Any viewType outside 0 to 6 falls back to the type-0 holder.
        return when (viewType) {
            0 -> StoreEvaluateView0Holder(view)
            1 -> StoreEvaluateView1Holder(view)
            2 -> StoreEvaluateView2Holder(view)
            3 -> StoreEvaluateView3Holder(view)
            4 -> StoreEvaluateView4Holder(view)
            5 -> StoreEvaluateView5Holder(view)
            6 -> StoreEvaluateView6Holder(view)
            else -> StoreEvaluateView0Holder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The value set by convert selects the holder class in onCreateViewHolder.
        return list[position].itemViewType
    }

    override fun getItemCount(): Int {
        return list.size
    }

    public override fun onRefreshData(model: StoreEvaluateItemModel?) {
        if (model ==null) return
        // Only the first match is replaced. If no id matches, nothing changes. Two models with
        // null data compare as equal, so the first item whose data is null would be replaced.
        for (i in 0 until  list.size){
            if (list[i].data?.id == model.data?.id) {
                list[i] = model
                notifyItemChanged(i)
                break
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        if (holder is StoreEvaluateViewBaseHolder) {
            // Lets the holder hand an updated model back through onRefreshData.
            holder.callback = this
            holder.itemStyle = itemStyle
            // A new listener is set on every bind, so a recycled holder reports the model it
            // currently shows.
            holder.setStoreEvaluateViewBaseHolderCallback(object :
                StoreEvaluateViewBaseHolder.StoreEvaluateViewBaseHolderCallback {
                override fun onItemClick(type: Int, model: StoreEvaluateItemModel) {
                    // Every click type other than 6 is ignored here.
                    if (type == 6) {
                        StoreEvaluateDetailsActivity.Start(context, model, this@StoreEvaluateItemAdapter)
                    }
                }
            })
        }
        // The holder's runtime class decides which setData call runs.
        if (holder is StoreEvaluateView0Holder) {
            holder.setData(model)
        }
        if (holder is StoreEvaluateView1Holder) {
            holder.setData(model)
        }
        if (holder is StoreEvaluateView2Holder) {
            holder.setData(model)
        }
        if (holder is StoreEvaluateView3Holder) {
            holder.setData(model)
        }
        if (holder is StoreEvaluateView4Holder) {
            holder.setData(model)
        }
        if (holder is StoreEvaluateView5Holder) {
            holder.setData(model)
        }
        if (holder is StoreEvaluateView6Holder) {
            holder.setData(model)
        }
    }

    companion object {
        public fun convert(temp: ItemCommentInfo): StoreEvaluateItemModel {
            val model = StoreEvaluateItemModel(-1)
            var haveVideo = false
            var imageCount = 0
            var haveImage = false
            // Video requires at least two comma-separated parts with the first two non-empty. For
            // example, "a,b" qualifies but "a," does not. All parts go into videoList, yet the
            // video counts as a single media item.
            if (!TextUtils.isEmpty(temp.mv)) {
                val videoList = temp.mv.split(",")
                if (videoList.size >= 2) {
                    if (!TextUtils.isEmpty(videoList[0]) && !TextUtils.isEmpty(videoList[1])) {
                        haveVideo = true
                        model.videoList.addAll(videoList)
                    }
                }
            }

            if (!TextUtils.isEmpty(temp.img)) {
                val imgList = temp.img.split(",")
                // Only the first part is checked, so empty later parts are still counted. For
                // example, "a,,b" gives imageCount 3.
                if (!TextUtils.isEmpty(imgList[0])) {
                    imageCount = imgList.size
                    haveImage = true
                    model.imageList.addAll(imgList)
                }
            }

            model.isHaveVideo = haveVideo
            // The video counts as one more media item
            if (haveVideo) {
                imageCount++
            }

            // With neither images nor a video, the item takes plain type 0.
            if (!haveImage && !haveVideo) {
                model.itemViewType = 0
            }

            // imageCount already includes the video here. For example, video plus 2 images gives 3
            // and type 4, and a video alone gives 1 and type 1.
            if (haveVideo) {
                when (imageCount) {
                    1 -> {
                        model.itemViewType = 1
                    }
                    2 -> {
                        model.itemViewType = 2
                    }
                    3 -> {
                        model.itemViewType = 4
                    }
                    else -> {
                        if (imageCount > 3) {
                            model.itemViewType = 4
                        }
                    }
                }
            } else {
                // For example, 4 images gives type 5 and 7 images gives type 6. Type 3 is
                // reachable only when there is no video.
                when (imageCount) {
                    1 -> {
                        model.itemViewType = 1
                    }
                    2 -> {
                        model.itemViewType = 2
                    }
                    3 -> {
                        model.itemViewType = 3
                    }
                    4 -> {
                        model.itemViewType = 5
                    }
                    5 -> {
                        model.itemViewType = 6
                    }
                    else -> {
                        if (imageCount > 5) {
                            model.itemViewType = 6
                        }
                    }
                }
            }
            model.data = temp
            return model
        }
    }

    interface EvaluateItemEditCallback {
        fun onEdit()
        fun onDelete()
    }

    public interface StoreEvaluateItemAdapterCallback {
        fun onClickCallback(model: StoreEvaluateItemModel)
    }
}

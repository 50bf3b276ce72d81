/*
 * Each row's bannerType chooses how that row is shown. setHeadView replaces the whole list and
 * refreshes it. Types 1, 2 and 3 inflate carousel, single-image and three-image layouts, and
 * onBindViewHolder fills them with the row's adList. Any other type wraps the single BottomTabView
 * given to the constructor.
 */
package com.landelia.android.view.myRecyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.view.storeView.BottomTabView
import com.landelia.android.activity.mainFragment.view.storeView.StoreHeadCarouselViewViewHolder
import com.landelia.android.activity.mainFragment.view.storeView.StoreHeadOnceImageViewViewHolder
import com.landelia.android.activity.mainFragment.view.storeView.StoreHeadThreeImageViewViewHolder
import com.landelia.android.activity.mainFragment.view.storeView.StoreHeadView

class NestedRecyclerAdapter2(
    context: Context,
    var mBottomTabView: BottomTabView
) : RecyclerView.Adapter<ViewHolder>() {

    private val list = ArrayList<APPConfigurationModel>()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var storeHeadViewCallback: StoreHeadView.StoreHeadViewCallback? = null

    /**
     * The entries are copied into this adapter's own list, so later changes to the caller's list
     * only show after the next call.
     */
    fun setHeadView(list: ArrayList<APPConfigurationModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int) = list[position].bannerType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            1 -> StoreHeadCarouselViewViewHolder(
                inflater.inflate(R.layout.view_store_view3, parent, false)
            )
            2 -> StoreHeadOnceImageViewViewHolder(
                inflater.inflate(R.layout.view_store_view6, parent, false)
            )
            3 -> StoreHeadThreeImageViewViewHolder(
                inflater.inflate(R.layout.view_store_view4, parent, false)
            )
            else -> {
                // There is only one tab view, so it is removed from any earlier parent before it
                // is wrapped in a new holder.
                if (mBottomTabView.parent != null)
                    (mBottomTabView.parent as ViewGroup).removeView(mBottomTabView)

                // The tab view fills the width, and its height comes from viewHeight.
                mBottomTabView.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, mBottomTabView.viewHeight
                )
                object : ViewHolder(mBottomTabView) {

                }
            }
        }
    }

    override fun getItemCount() = list.size

    /**
     * Rows of types other than 1, 2 and 3 are not bound, because their view already exists.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        if (holder is StoreHeadCarouselViewViewHolder) {
            holder.initData(model.adList)
        }
        if (holder is StoreHeadOnceImageViewViewHolder) {
            // The single-image block uses only the first ad.
            holder.initData(model.adList[0])
        }
        if (holder is StoreHeadThreeImageViewViewHolder) {
            holder.initData(model.adList)
        }
    }
}

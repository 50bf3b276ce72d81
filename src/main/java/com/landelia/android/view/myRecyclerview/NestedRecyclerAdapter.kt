/*
 * Holds at most one head entry (type 1) and one bottom tab entry (type 0), head first, and gives
 * their ready-made views to RecyclerView as holders. setHeadView swaps in a new head and keeps any
 * existing bottom entry; setBottomView puts the bottom entry after any head. When a holder is
 * requested, onCreateViewHolder looks up the view of that type in the list, so an entry of that
 * type must already be there. A bottom tab is first detached from its old parent and sized to full
 * width and its viewHeight.
 */
package com.landelia.android.view.myRecyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.landelia.android.activity.mainFragment.view.storeView.BottomTabView
import com.landelia.android.utils.LogUtils

/**
 * Desc: 嵌套的 RecyclerAdapter
 */
class NestedRecyclerAdapter : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Display order is head (type 1) first, then bottom tab (type 0).
     */
    private val list = ArrayList<NestedViewTypeModel>()

    fun clear() {
        list.clear()
    }

    /**
     * A null view leaves the list unchanged and only triggers a refresh. Example: [bottom] becomes
     * [head, bottom].
     */
    fun setHeadView(view: View?) {
        if (view != null) {
            var bottomTabModel: NestedViewTypeModel? = null
            for (model: NestedViewTypeModel in list) {
                if (model.type == 0) {
                    bottomTabModel = model
                    break
                }
            }
            list.clear()

            val headViewModel = NestedViewTypeModel().apply {
                type = 1
                this.view = view
            }
            list.add(headViewModel)
            if (bottomTabModel != null)
                list.add(bottomTabModel)
        }
        notifyDataSetChanged()
    }

    fun setBottomView(view: BottomTabView?) {
        // Once both entries are present, later calls leave the list untouched.
        if (list.size == 2) return
        if (view != null) {
            var headView: NestedViewTypeModel? = null
            for (model in list) {
                if (model.type == 1) {
                    headView = model
                    break
                }
            }
            list.clear()

            val bottomViewModel = NestedViewTypeModel().apply {
                type = 0
                this.view = view
            }
            if (headView != null) {
                list.add(headView)
            }
            list.add(bottomViewModel)
        }
    }

    override fun getItemViewType(position: Int) = list[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var holder: ViewHolder? = null
        when (viewType) {
            0 -> {
                LogUtils.e("创建", "列表")
                var bottomTabView: BottomTabView? = null
                // If several entries match, the last one found supplies the view.
                list.forEach { model ->
                    if (model.type == viewType) {
                        bottomTabView = (model.view as BottomTabView)
                    }
                }
                // A View can have only one parent, so it is detached before RecyclerView attaches
                // it again.
                if (bottomTabView?.parent != null)
                    (bottomTabView?.parent as ViewGroup).removeView(bottomTabView)

                // The height comes from viewHeight, or is 0 if there is no tab view.
                bottomTabView?.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, bottomTabView?.viewHeight ?: 0
                )
                holder = object : ViewHolder(bottomTabView!!) {

                }
            }
            1 -> {
                LogUtils.e("创建", "头部")
                var view: View? = null
                list.forEach { model: NestedViewTypeModel ->
                    if (model.type == viewType) {
                        view = model.view
                    }
                }
                holder = object : ViewHolder(view!!) {

                }
            }
        }
        return holder!!
    }

    override fun getItemCount() = list.size

    /**
     * There is nothing to bind, because the views are built outside the adapter.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }
}

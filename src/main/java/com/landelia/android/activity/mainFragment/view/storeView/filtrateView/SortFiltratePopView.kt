/*
 * Shows a full-width drop-down list of sort options below an anchor view and reports the outcome
 * to sortFiltrateView1Callback. init must run before show, because popupWindow stays null until
 * then and every call on it is null-safe. openBtView remembers the anchor the popup was last
 * opened from, so a repeated show on that anchor acts as a close request instead of reopening.
 * Dismissal reports onCloseView, and picking an item dismisses and then reports its name and
 * value.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter.SortFiltrateAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel

class SortFiltratePopView(var activity: Activity) {
    var layoutInflater = LayoutInflater.from(activity)
    var popupWindow: PopupWindow? = null
    var view: View? = null
    var bgView: View? = null
    var openBtView: View? = null
    var b = false
    var recyclerView: RecyclerView? = null
    var sortFiltrateAdapter: SortFiltrateAdapter? = null

    fun init() {
        // Content is attached just below, and isOutsideTouchable lets touches outside the popup
        // dismiss it.
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isOutsideTouchable = true
        view = layoutInflater.inflate(R.layout.layout_sort_filtrate1, null)
        popupWindow?.contentView = view

        initView()
        initData()
        initClick()
    }

    fun initView() {
        bgView = view?.findViewById<RelativeLayout>(R.id.bgView)
        bgView?.background?.mutate()?.alpha = 125

        recyclerView = view?.findViewById(R.id.recyclerView)
        sortFiltrateAdapter = SortFiltrateAdapter(activity)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = sortFiltrateAdapter
    }

    fun show(view: View) {
        // Skips showing a window over an activity that is finishing.
        if (activity.isFinishing) return
        if (view != openBtView) {
            openBtView = view
            popupWindow?.showAsDropDown(view)
        } else {
            // Clearing the anchor here means the next show on this view opens the popup again.
            openBtView = null
            sortFiltrateView1Callback?.onCloseView()
        }
    }

    /**
     * Clearing openBtView lets the next show open the popup even from the same anchor.
     */
    fun dismiss() {
        popupWindow?.dismiss()
        openBtView = null
    }

    private fun initClick() {
        popupWindow?.setOnDismissListener {
            sortFiltrateView1Callback?.onCloseView()
        }
        // An outside touch off the anchor forgets it (see isOutsideTouchOffAnchor).
        popupWindow?.setTouchInterceptor { _, event ->
            if (isOutsideTouchOffAnchor(event, openBtView)) openBtView = null
            // Returning false leaves the touch unconsumed, so PopupWindow's own outside-touch
            // handling still runs.
            false
        }
        bgView?.setOnClickListener {
            dismiss()
        }
        sortFiltrateAdapter?.setFiltrateItemAdapterCallback(object : SortFiltrateAdapter.FiltrateItemAdapterCallback {
            override fun onClickCallback(model: FiltrateModel) {
                // Dismissing first fires the dismiss listener, so onCloseView reaches the caller
                // before onSelectIndex.
                dismiss()
                sortFiltrateView1Callback?.onSelectIndex(model.name, model.value)
            }
        })
    }

    private fun initData() {
    }

    @JvmField var sortFiltrateView1Callback: SortFiltrateView1Callback? = null
    fun setSortFiltrateView1Callback(sortFiltrateView1Callback: SortFiltrateView1Callback?) { this.sortFiltrateView1Callback = sortFiltrateView1Callback }

    interface SortFiltrateView1Callback {
        fun onCloseView()
        fun onSelectIndex(title: String, code: Int)
    }
}

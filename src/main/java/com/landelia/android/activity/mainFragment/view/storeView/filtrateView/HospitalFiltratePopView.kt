/*
 * Shows a single-group filter, three fixed options in a three-column grid, in a PopupWindow
 * dropped below an anchor view, and reports the chosen options through
 * HospitalFiltrateViewCallback. init must run before show. It creates the window, inflates and
 * sets its content, then fills the adapter and wires the listeners. openBtView remembers the
 * current anchor so that show works as a toggle. dismiss, a background tap and the confirm button
 * all pass through the window's dismiss listener, which sends onCloseView to the host.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter.FiltrateItemAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.utils.GridSpacingItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class HospitalFiltratePopView(var activity: Activity) {

    val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    var view: View? = null
    var bgView: View? = null
    var contentView: LinearLayout? = null
    var recyclerView1: RecyclerView? = null
    var filtrateItemAdapter1: FiltrateItemAdapter? = null
    var bt1: TextView? = null
    var bt2: TextView? = null

    @JvmField var hospitalFiltrateViewCallback: HospitalFiltrateViewCallback? = null
    fun setHospitalFiltrateViewCallback(hospitalFiltrateViewCallback: HospitalFiltrateViewCallback?) { this.hospitalFiltrateViewCallback = hospitalFiltrateViewCallback }

    var popupWindow: PopupWindow? = null
    /**
     * The anchor the window was last shown under, or null. show compares against it by reference.
     */
    var openBtView: View? = null

    interface HospitalFiltrateViewCallback {
        fun onCloseView()

        fun onSelectIndex(code1: ArrayList<Int>)
    }

    fun init() {
        // Full screen width, with height sized to the content.
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Outside touches may dismiss the window, which then runs the dismiss listener set in
        // initClick.
        popupWindow?.isOutsideTouchable = true
        view = layoutInflater.inflate(R.layout.layout_hospital_filtrate_view, null)
        popupWindow?.contentView = view
        initView()
        initData()
        initClick()
    }

    fun initView() {
        bgView = view?.findViewById(R.id.bgView)
        bgView?.background?.mutate()?.alpha = 125
        contentView = view?.findViewById(R.id.contentView)
        bt1 = view?.findViewById(R.id.bt1)
        bt2 = view?.findViewById(R.id.bt2)

        recyclerView1 = view?.findViewById(R.id.recyclerView1)
        val staggeredGridLayoutManager1 = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        val itemDecoration1 = GridSpacingItemDecoration(
            QMUIDisplayHelper.dp2px(activity, 12),
            3
        )
        recyclerView1?.layoutManager = staggeredGridLayoutManager1
        recyclerView1?.isFocusableInTouchMode = false
        recyclerView1?.addItemDecoration(itemDecoration1)

        filtrateItemAdapter1 = FiltrateItemAdapter(activity)
        recyclerView1?.adapter = filtrateItemAdapter1
    }

    fun show(view: View) {
        // Does nothing while the activity is finishing.
        if (activity.isFinishing) return
        // Works as a toggle per anchor. For example, show(a) stores a and shows the window under
        // it. Calling show(a) again clears openBtView and calls onCloseView instead of showing.
        if (view != openBtView) {
            openBtView = view
            popupWindow?.showAsDropDown(openBtView)
        } else {
            openBtView = null
            // The window is not dismissed here. Closing it is left to the host's onCloseView
            // handling.
            hospitalFiltrateViewCallback?.onCloseView()
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
        // Clearing the anchor means the next show with the same view opens the window again rather
        // than toggling it shut.
        openBtView = null
    }

    private fun initData() {
        // Values do not follow list order: the first label carries 3 and the next two carry 1 and
        // 2.
        val tempList1 = ArrayList<FiltrateModel>()
        tempList1.add(FiltrateModel().apply {
            this.name = "公立医院"
            this.value = 3
        })
        tempList1.add(FiltrateModel().apply {
            this.name = "民营医院"
            this.value = 1
        })
        tempList1.add(FiltrateModel().apply {
            this.name = "品牌连锁"
            this.value = 2
        })
        filtrateItemAdapter1?.setData(tempList1)
    }

    private fun initClick() {
        popupWindow?.setOnDismissListener {
            hospitalFiltrateViewCallback?.onCloseView()
        }
        // An outside touch off the anchor forgets it (see isOutsideTouchOffAnchor).
        popupWindow?.setTouchInterceptor { _, event ->
            if (isOutsideTouchOffAnchor(event, openBtView)) openBtView = null
            // Returning false leaves the touch to the window's normal handling, so this
            // interceptor only observes the event.
            false
        }
        bgView?.setOnClickListener {
            dismiss()
        }
        contentView?.setOnClickListener {
            // Swallow clicks so they do not fall through to the background
        }
        bt1?.setOnClickListener {
            // Only clears the selection. Nothing is reported and the window stays open.
            filtrateItemAdapter1?.restSelect()
        }
        bt2?.setOnClickListener {
            // dismiss only hides the window and clears the anchor, so the adapter's selection is
            // still there to read afterwards. A missing adapter gives an empty list.
            dismiss()
            val selectArray1 = filtrateItemAdapter1?.getSelectArray() ?: arrayListOf()
            hospitalFiltrateViewCallback?.onSelectIndex(selectArray1)
        }
    }

}

/*
 * Builds and controls a drop-down filter panel with two three-column option grids: a reset button
 * and a confirm button that reports what is selected in both grids. After construction, init must
 * run once before show. init creates the PopupWindow, inflates the layout, then wires views, data
 * and clicks, in that order. show toggles the panel against the anchor view stored in openBtView.
 * dismiss, a background tap or confirm closes it, and the dismiss listener forwards every close to
 * the callback's onCloseView.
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

class DoctorFiltratePopView(activity: Activity) {
    private var activity: Activity = activity
    /**
     * Anchor the panel is currently shown under, or null when closed; show compares against it to
     * decide between opening and closing.
     */
    private var openBtView: View?=null
    private var popupWindow: PopupWindow?=null
    private var layoutInflater = LayoutInflater.from(activity)
    private var doctorFiltrateViewCallback: DoctorFiltrateViewCallback?=null
    fun getActivity(): Activity {
        return activity
    }

    /**
     * Only affects later work: adapters and pixel sizes created by an earlier init keep the
     * previous activity.
     */
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun getOpenBtView(): View? {
        return openBtView
    }

    fun setOpenBtView(openBtView: View?) {
        this.openBtView = openBtView
    }

    fun getPopupWindow(): PopupWindow? {
        return popupWindow
    }

    fun setPopupWindow(popupWindow: PopupWindow?) {
        this.popupWindow = popupWindow
    }

    fun getLayoutInflater(): LayoutInflater? {
        return layoutInflater
    }

    fun setLayoutInflater(layoutInflater: LayoutInflater?) {
        this.layoutInflater = layoutInflater
    }

    fun getDoctorFiltrateViewCallback(): DoctorFiltrateViewCallback? {
        return doctorFiltrateViewCallback
    }

    fun setDoctorFiltrateViewCallback(doctorFiltrateViewCallback: DoctorFiltrateViewCallback?) {
        this.doctorFiltrateViewCallback = doctorFiltrateViewCallback
    }

    fun getView(): View? {
        return view
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun getBgView(): View? {
        return bgView
    }

    fun setBgView(bgView: View?) {
        this.bgView = bgView
    }

    fun getContentView(): LinearLayout? {
        return contentView
    }

    fun setContentView(contentView: LinearLayout?) {
        this.contentView = contentView
    }

    fun getRecyclerView1(): RecyclerView? {
        return recyclerView1
    }

    fun setRecyclerView1(recyclerView1: RecyclerView?) {
        this.recyclerView1 = recyclerView1
    }

    fun getRecyclerView2(): RecyclerView? {
        return recyclerView2
    }

    fun setRecyclerView2(recyclerView2: RecyclerView?) {
        this.recyclerView2 = recyclerView2
    }

    fun getFiltrateItemAdapter1(): FiltrateItemAdapter? {
        return filtrateItemAdapter1
    }

    fun setFiltrateItemAdapter1(filtrateItemAdapter1: FiltrateItemAdapter?) {
        this.filtrateItemAdapter1 = filtrateItemAdapter1
    }

    fun getFiltrateItemAdapter2(): FiltrateItemAdapter? {
        return filtrateItemAdapter2
    }

    fun setFiltrateItemAdapter2(filtrateItemAdapter2: FiltrateItemAdapter?) {
        this.filtrateItemAdapter2 = filtrateItemAdapter2
    }

    fun getBt1(): TextView? {
        return bt1
    }

    fun setBt1(bt1: TextView?) {
        this.bt1 = bt1
    }

    fun getBt2(): TextView? {
        return bt2
    }

    fun setBt2(bt2: TextView?) {
        this.bt2 = bt2
    }

    private var view:View?=null
    private var bgView: View?=null
    private var contentView: LinearLayout?=null
    private var recyclerView1: RecyclerView?=null
    private var recyclerView2: RecyclerView?=null
    private var filtrateItemAdapter1: FiltrateItemAdapter?=null
    private var filtrateItemAdapter2: FiltrateItemAdapter?=null
    private var bt1: TextView?=null
    private var bt2: TextView?=null
    /**
     * The order matters: initData fills adapters that initView creates, and initClick attaches
     * listeners to views that initView looks up.
     */
    fun init(){
        // Full screen width, height taken from the inflated layout; outside touches are passed on
        // so the touch interceptor sees them.
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.isOutsideTouchable=true
        view = layoutInflater.inflate(R.layout.layout_doctor_filtrate_view,null)
        popupWindow?.setContentView(view)
        initView()
        initData()
        initClick()
    }

    fun initView(){
        bgView = view?.findViewById(R.id.bgView)
        contentView = view?.findViewById(R.id.contentView)
        // Alpha 125 of 255 makes the background roughly half transparent; mutate keeps the change
        // off other users of the same drawable resource.
        bgView?.background?.mutate()?.alpha=125
        bt1 = view?.findViewById(R.id.bt1)
        bt2 = view?.findViewById(R.id.bt2)
        //recyclerview
        recyclerView1 = view?.findViewById(R.id.recyclerView1)
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        val itemDecoration = GridSpacingItemDecoration(QMUIDisplayHelper.dp2px(activity, 12), 3)
        // A second layout manager and decoration are built because a layout manager can be
        // attached to only one RecyclerView at a time.
        val layoutManager1 = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        val itemDecoration1 = GridSpacingItemDecoration(QMUIDisplayHelper.dp2px(activity, 12), 3)

        recyclerView1?.setLayoutManager(layoutManager)
        recyclerView1?.isFocusableInTouchMode=false
        recyclerView1?.addItemDecoration(itemDecoration)
        filtrateItemAdapter1= FiltrateItemAdapter(activity)
        recyclerView1?.setAdapter(filtrateItemAdapter1)

        recyclerView2 = view?.findViewById(R.id.recyclerView2)
        recyclerView2?.setLayoutManager(layoutManager1)
        recyclerView2?.isFocusableInTouchMode=false
        recyclerView2?.addItemDecoration(itemDecoration1)
        filtrateItemAdapter2= FiltrateItemAdapter(activity)
        recyclerView2?.setAdapter(filtrateItemAdapter2)


    }
    /**
     * Fills the first grid with three options of values 3, 1 and 2, and the second with two
     * options of values 1 and 2; the value, not the position, is what each option carries.
     */
    private fun initData() {
        var filtrateModelList1 = ArrayList<FiltrateModel>()
        filtrateModelList1.add(FiltrateModel().apply { name = "公立医院"; value = 3 })
        filtrateModelList1.add(FiltrateModel().apply { name = "民营医院"; value = 1 })
        filtrateModelList1.add(FiltrateModel().apply { name = "品牌连锁"; value = 2 })
        filtrateItemAdapter1?.setData(filtrateModelList1)

        var filtrateModelList2 = ArrayList<FiltrateModel>()
        filtrateModelList2.add(FiltrateModel().apply { name = "在线"; value = 1 })
        filtrateModelList2.add(FiltrateModel().apply { name = "可预约"; value = 2 })
        filtrateItemAdapter2?.setData(filtrateModelList2)

    }
    /**
     * Works as a toggle and does nothing once the activity is finishing. First tap on anchor A
     * shows the panel under A. A second tap on A clears the anchor and calls onCloseView without
     * calling dismiss here. A tap on another anchor B while A is stored shows the panel under B.
     */
    fun show(view: View){
        if(!activity.isFinishing){
            if(view!=openBtView){
                openBtView=view
                popupWindow?.showAsDropDown(view)
            }else{
                openBtView=null
                doctorFiltrateViewCallback?.onCloseView()

            }
        }
    }

    /**
     * Clearing the anchor lets the next show call open the panel again instead of treating it as a
     * close.
     */
    fun dismiss(){
        popupWindow?.dismiss()
        openBtView=null

    }
    /**
     * onSelectIndex receives the selection lists of the first and second grid, in that order;
     * onCloseView is called whenever the panel closes.
     */
    interface DoctorFiltrateViewCallback{
        fun onSelectIndex(code1: ArrayList<Int>, code2: ArrayList<Int>)
        fun onCloseView()
    }

    private fun initClick() {
        // Each close that goes through the PopupWindow reaches the callback here, including closes
        // from dismiss and from the confirm button.
        popupWindow?.setOnDismissListener{
            doctorFiltrateViewCallback?.onCloseView()
        }
        // An outside touch off the anchor forgets it (see isOutsideTouchOffAnchor).
        popupWindow?.setTouchInterceptor { _, event ->
            if (isOutsideTouchOffAnchor(event, openBtView)) openBtView = null
            // Returning false leaves the touch to the popup's normal handling, so outside touches
            // still close it.
            false
        }
        bgView?.setOnClickListener {
            dismiss()
        }

        // consume clicks so they don't reach the background
        contentView?.setOnClickListener{}
        bt1?.setOnClickListener{
            // Clears the selection in both grids but leaves the panel open and reports nothing.
            filtrateItemAdapter1?.restSelect()
            filtrateItemAdapter2?.restSelect()
        }
        bt2?.setOnClickListener{
            // A missing adapter yields an empty list, so the callback never gets null.
            var selectArray1 = filtrateItemAdapter1?.getSelectArray()?: ArrayList<Int>()
            var selectArray2 = filtrateItemAdapter2?.getSelectArray()?: ArrayList<Int>()
            // Dismissing before the report means the dismiss listener's onCloseView reaches the
            // callback before onSelectIndex does.
            dismiss()
            doctorFiltrateViewCallback?.onSelectIndex(selectArray1,selectArray2)
        }
    }
}

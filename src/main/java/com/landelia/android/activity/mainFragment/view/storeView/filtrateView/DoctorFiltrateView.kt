/*
 * Builds an inflated filter panel with two three-column grids of fixed options and reports the
 * chosen options to a host through DoctorFiltrateViewCallback. init inflates the layout, then
 * fills both adapters, then wires the clicks. Afterwards the host reads view to place it and sets
 * doctorFiltrateViewCallback, because every event leaves this class only through that optional
 * callback. Tapping the dimmed background asks the host to close the panel. The confirm button
 * reports both selections and then asks the host to close.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter.FiltrateItemAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.utils.GridSpacingItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class DoctorFiltrateView(val context: Context) {

    /**
     * Root of the inflated layout. It stays null until initView runs. It is inflated with no
     * parent, so the host must attach it itself.
     */
    var view: View? = null
    var bgView: View? = null
    var contentView: LinearLayout? = null
    var recyclerView1: RecyclerView? = null
    var recyclerView2: RecyclerView? = null
    var filtrateItemAdapter1: FiltrateItemAdapter? = null
    var filtrateItemAdapter2: FiltrateItemAdapter? = null
    var bt1: TextView? = null
    var bt2: TextView? = null

    /**
     * Optional. While it is null, the buttons still reset or read the selections, but nothing is
     * reported and the close requests go nowhere.
     */
    var doctorFiltrateViewCallback: DoctorFiltrateViewCallback? = null

    /**
     * Order matters here. initData and initClick reach the adapters and buttons only through safe
     * calls, so running them before initView would silently drop the data and the listeners.
     */
    fun init() {
        initView()
        initData()
        initClick()
    }

    fun initView() {
        val layoutInflater = LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.layout_doctor_filtrate_view, null)
        bgView = view?.findViewById(R.id.bgView)
        contentView = view?.findViewById(R.id.contentView)
        // mutate gives this view its own drawable state, so the alpha of 125 out of 255 dims only
        // this background and not other users of the same drawable resource.
        bgView?.background?.mutate()?.alpha = 125
        bt1 = view?.findViewById(R.id.bt1)
        bt2 = view?.findViewById(R.id.bt2)

        recyclerView1 = view?.findViewById(R.id.recyclerView1)
        // Three vertical columns with 12dp spacing. The decoration is passed the same count, 3, as
        // the layout manager's span count.
        val staggeredGridLayoutManager1 = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        val itemDecoration1 = GridSpacingItemDecoration(
            QMUIDisplayHelper.dp2px(context, 12),
            3
        )
        recyclerView1?.layoutManager = staggeredGridLayoutManager1
        recyclerView1?.isFocusableInTouchMode = false
        recyclerView1?.addItemDecoration(itemDecoration1)

        filtrateItemAdapter1 = FiltrateItemAdapter(context)
        recyclerView1?.adapter = filtrateItemAdapter1

        recyclerView2 = view?.findViewById(R.id.recyclerView2)
        val staggeredGridLayoutManager2 = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        val itemDecoration2 = GridSpacingItemDecoration(
            QMUIDisplayHelper.dp2px(
                context,
                12
            ), 3
        )
        recyclerView2?.layoutManager = staggeredGridLayoutManager2
        recyclerView2?.isFocusableInTouchMode = false
        recyclerView2?.addItemDecoration(itemDecoration2)

        filtrateItemAdapter2 = FiltrateItemAdapter(context)
        recyclerView2?.adapter = filtrateItemAdapter2
    }

    private fun initData() {
        // Each option pairs a label with a numeric value. The two groups both use 1 and 2, and
        // they are kept apart only by living in separate adapters.
        val tempList1 = ArrayList<FiltrateModel>()
        tempList1.add(FiltrateModel().apply {
            this.name = "公立医院"
            this.value = 1
        })
        tempList1.add(FiltrateModel().apply {
            this.name = "民营医院"
            this.value = 2
        })
        tempList1.add(FiltrateModel().apply {
            this.name = "品牌连锁"
            this.value = 3
        })
        filtrateItemAdapter1?.setData(tempList1)

        val tempList2 = ArrayList<FiltrateModel>()
        tempList2.add(FiltrateModel().apply {
            this.name = "在线"
            this.value = 1
        })
        tempList2.add(FiltrateModel().apply {
            this.name = "可预约"
            this.value = 2
        })
        filtrateItemAdapter2?.setData(tempList2)
    }

    private fun initClick() {
        // Tapping the dimmed area outside the content only asks the host to close. The current
        // selections are left untouched.
        bgView?.setOnClickListener {
            doctorFiltrateViewCallback?.onCloseView()
        }
        contentView?.setOnClickListener {
            // Swallow clicks so they do not fall through to the background
        }
        // Reset clears both groups at once. It reports nothing and leaves the panel open.
        bt1?.setOnClickListener {
            filtrateItemAdapter1?.restSelect()
            filtrateItemAdapter2?.restSelect()
        }
        bt2?.setOnClickListener {
            // A missing adapter yields an empty list, so onSelectIndex always receives two
            // non-null lists.
            val selectArray1 = filtrateItemAdapter1?.getSelectArray() ?: arrayListOf()
            val selectArray2 = filtrateItemAdapter2?.getSelectArray() ?: arrayListOf()
            // Selections are reported before the close request, so the host has them before it
            // removes the panel.
            doctorFiltrateViewCallback?.onSelectIndex(selectArray1, selectArray2)
            doctorFiltrateViewCallback?.onCloseView()
        }
    }

    interface DoctorFiltrateViewCallback {
        fun onCloseView()
        fun onSelectIndex(code1:ArrayList<Int>, code2:ArrayList<Int>)
    }

}

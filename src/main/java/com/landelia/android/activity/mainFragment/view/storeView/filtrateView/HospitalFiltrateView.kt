/*
 * Builds a hospital-type filter panel from an inflated layout, with a dimmed background, a
 * three-column grid of fixed options, and cancel and confirm buttons. init() creates the views and
 * adapter, fills the grid with three options and wires the clicks. Confirming passes the adapter's
 * selection to hospitalFiltrateViewCallback and then asks it to close, while tapping the
 * background only asks it to close. The inflated root is exposed through view and is not attached
 * to any parent here.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.content.Context
import android.graphics.drawable.Drawable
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

class HospitalFiltrateView(val context: Context) {
    var recyclerView1: RecyclerView? = null

    var filtrateItemAdapter1: FiltrateItemAdapter? = null

    var bgView: View? = null
    var contentView: LinearLayout? = null

    var bt1: TextView? = null
    var bt2: TextView? = null

    var view: View? = null

    interface HospitalFiltrateViewCallback {
        fun onCloseView()
        fun onSelectIndex(code1: ArrayList<Int>)
    }

    var hospitalFiltrateViewCallback: HospitalFiltrateViewCallback? = null

    /**
     * Order matters here. initData and initClick use the adapter and views created by initView;
     * run before it, their ?. calls would silently do nothing.
     */
    fun init() {
        initView()

        initData()

        initClick()
    }

    fun initView() {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with a null root, so the layout's own root layout params are not applied until
        // a parent adds it.
        view = layoutInflater.inflate(R.layout.layout_hospital_filtrate_view, null)

        bgView = view?.findViewById(R.id.bgView)
        //设置背景透明度
        val background: Drawable? = bgView?.background?.mutate()
        // mutate() gives this view its own drawable state, so the alpha change does not spread to
        // other users of the same resource; 125 out of 255 is roughly half opacity.
        background?.alpha = 125

        contentView = view?.findViewById(R.id.filtrateContentView)

        bt1 = view?.findViewById(R.id.bt_cancel)
        bt2 = view?.findViewById(R.id.bt_sure)

        recyclerView1 = view?.findViewById(R.id.recyclerView1)
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        // The column count of 3 matches the StaggeredGridLayoutManager above, and the spacing
        // between cells is 12dp converted to pixels.
        val spacingItemDecoration = GridSpacingItemDecoration(QMUIDisplayHelper.dp2px(context, 12), 3)
        recyclerView1?.layoutManager = staggeredGridLayoutManager
        recyclerView1?.isFocusableInTouchMode = false
        recyclerView1?.addItemDecoration(spacingItemDecoration)
        filtrateItemAdapter1 = FiltrateItemAdapter(context)
        recyclerView1?.adapter = filtrateItemAdapter1
    }

    private fun initData() {
        val list = arrayListOf<FiltrateModel>()
        // Three fixed options; setValue(i + 1) gives them the values 1, 2 and 3 in list order, so
        // the values start at 1, not 0.
        for (i in 0..2) {
            val model = FiltrateModel()
            if (i == 0) {
                model.setName("公立医院")
            } else if (i == 1) {
                model.setName("民营医院")
            } else {
                model.setName("品牌连锁")
            }
            model.setValue(i + 1)
            list.add(model)
        }
        filtrateItemAdapter1?.setData(list)
    }

    private fun initClick() {
        bgView?.setOnClickListener {
            hospitalFiltrateViewCallback?.onCloseView()
        }
        //不取消
        contentView?.setOnClickListener {

        }
        // Cancel only clears the adapter's selection; it neither closes the panel nor notifies the
        // callback.
        bt1?.setOnClickListener {
            filtrateItemAdapter1?.restSelect()
        }
        bt2?.setOnClickListener {
            // Falls back to an empty list when the adapter is null, so onSelectIndex always
            // receives a list.
            val data = filtrateItemAdapter1?.getSelectArray() ?: arrayListOf()

            hospitalFiltrateViewCallback?.onSelectIndex(data)

            hospitalFiltrateViewCallback?.onCloseView()
        }
    }
}

/*
 * Builds a filter panel of store service classes: a half-transparent background behind a
 * three-column grid, with taps reported through a callback. Callers must call init() before
 * setData(), because the adapter only exists once initView() has run. setData() puts an "all"
 * entry ahead of the given classes. Tapping a grid item reports that class through onSelectIndex,
 * and tapping the background reports onCloseView. The callback field is read only at click time,
 * so it can be set after init().
 */
package com.landelia.android.activity.consultDiagnose.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.adapter.NearbyPointFiltrateItemAdapter
import com.landelia.android.utils.GridSpacingItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import wellalia.Channel

class NearbyPointFiltrateView(val context: Context) {

    var view: View? = null
    var bgView: View? = null
    var recyclerView: RecyclerView? = null

    var nearbyPointFiltrateItemAdapter: NearbyPointFiltrateItemAdapter? = null

    /**
     * Order matters here: initClick() attaches listeners to the adapter and background view, so it
     * has to run after initView() creates them.
     */
    fun init() {
        initView()
        initData()
        initClick()
    }

    fun initView() {
        view = LayoutInflater.from(context).inflate(R.layout.layout_nearby_point_filtrate_view, null)

        bgView = view?.findViewById<LinearLayout>(R.id.bgView)
        // mutate() gives this view its own drawable state, so setting alpha to 125 of 255 does not
        // spill onto other users of the same background drawable.
        bgView?.background?.mutate()?.alpha = 125

        recyclerView = view?.findViewById(R.id.recyclerView)
        val gridLayoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerView?.layoutManager = gridLayoutManager
        recyclerView?.isFocusableInTouchMode = false
        val gridSpacingItemDecoration = GridSpacingItemDecoration(QMUIDisplayHelper.dp2px(context, 12), 3)
        recyclerView?.addItemDecoration(gridSpacingItemDecoration)
        nearbyPointFiltrateItemAdapter = NearbyPointFiltrateItemAdapter(context)
        recyclerView?.adapter = nearbyPointFiltrateItemAdapter
    }

    private fun initData() {

    }

    /**
     * With an empty list the grid still shows the single leading entry, and a list of two classes
     * gives three items. This does nothing if init() has not run, since the adapter is still null
     * then.
     */
    fun setData(list:List<Channel.StoreServiceClassInfo>){
        val data = arrayListOf<Channel.StoreServiceClassInfo>()
        // Leading "all" entry with an empty class id
        val nearbyPointFiltrateModel = Channel.StoreServiceClassInfo.newBuilder()
            .setClassId("")
            .setClassName("全部")
            .build()
        data.add(nearbyPointFiltrateModel)
        for (l in list){
            data.add(l)
        }
        nearbyPointFiltrateItemAdapter?.setData(data)
    }

    private fun initClick() {

        nearbyPointFiltrateItemAdapter?.nearbyPointFiltrateItemAdapterCallback = object : NearbyPointFiltrateItemAdapter.NearbyPointFiltrateItemAdapterCallback {
            override fun onClickCallback(model: Channel.StoreServiceClassInfo) {
                nearbyPointFiltrateViewCallback?.onSelectIndex(model)
            }
        }

        bgView?.setOnClickListener {
            nearbyPointFiltrateViewCallback?.onCloseView()
        }
    }

    var nearbyPointFiltrateViewCallback: NearbyPointFiltrateViewCallback? = null

    interface NearbyPointFiltrateViewCallback {
        fun onSelectIndex(model: Channel.StoreServiceClassInfo)
        fun onCloseView()
    }


}

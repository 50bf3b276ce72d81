/*
 * Builds a standalone block for one service, with its name, its price and its service items laid
 * out in a two-column grid through SchemeServiceItemAdapter. The root layout and its child fields
 * are inflated at construction, so they can be used right away. Callers must call init before
 * setData, because init creates the adapter that setData fills. Without init, the safe call in
 * setData skips the item list and nothing is shown in the grid.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import wellalia.Project

class SchemeServiceItemView(val context: Context) {
    val layoutInflater = LayoutInflater.from(context)
    val view = layoutInflater.inflate(R.layout.item_service_list_view, null)
    val nameText: TextView = view.findViewById(R.id.nameText)
    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)
    val priceText: TextView = view.findViewById(R.id.priceText)

    var schemeServiceItemAdapter: SchemeServiceItemAdapter? = null

    fun init() {
        initView()
        initData()
        initClick()
    }


    private fun initView() {
        val gridLayoutManager = StaggeredGridLayoutManager(
            2,
            StaggeredGridLayoutManager.VERTICAL
        )
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.setFocusableInTouchMode(false)

        // The 8dp spacing is converted to pixels for the current screen density, and the 2 matches
        // the span count of the layout manager above.
        val gridSpacingItemDecoration: GridSpacingItemDecoration = GridSpacingItemDecoration(
            QMUIDisplayHelper.dp2px(context, 8), 2
        )
        recyclerView.addItemDecoration(gridSpacingItemDecoration)

        schemeServiceItemAdapter = SchemeServiceItemAdapter(context)
        recyclerView.adapter = schemeServiceItemAdapter
    }

    private fun initData() {

    }

    fun setData(model: Project.GetHospitalProjectSkuServeDetails) {
        nameText.text = model.serveName
        // A free price gets a fixed gray label; any other price is formatted by getPriceStyle4 and
        // drawn in red.
        if (CommonUtils.priceIsFree(model.servePrice)) {
            priceText.text = "免费"
            priceText.setTextColor(ContextCompat.getColor(context, R.color.gray2))
        }else{
            priceText.setTextColor(ContextCompat.getColor(context, R.color.red1))
            priceText.text = CommonUtils.getPriceStyle4(model.servePrice)
        }
        // serveList is one comma-separated string; for example "a,b,c" becomes three grid cells.
        schemeServiceItemAdapter?.setData(model.serveList.split(","))
    }

    private fun initClick() {

    }
}

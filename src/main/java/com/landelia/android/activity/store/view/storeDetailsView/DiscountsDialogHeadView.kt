/*
 * Inflates the head layout as soon as it is constructed and fills its giveaway list on demand.
 * init has to be called before setData, because the adapter is created there; before that, setData
 * only changes visibility. An empty list hides freebieView with GONE, so it takes no space, while
 * any other list shows it, and the adapter receives the list in both cases.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import wellalia.Project

/**
 * Head of the discounts dialog: the giveaways of the SKU, hidden when there are none.
 */
class DiscountsDialogHeadView(val activity: Activity) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Inflated with no parent; the caller has to place view into a layout itself.
     */
    val view: View = layoutInflater.inflate(R.layout.layout_discounts_dialog_head_view, null)
    var freebieView: LinearLayout = view.findViewById(R.id.freebieView)
    var freebieRecyclerView: RecyclerView = view.findViewById(R.id.freebieRecyclerView)
    var freebieItemAdapter: FreebieItemAdapter? = null

    fun init() {
        freebieRecyclerView.layoutManager = LinearLayoutManager(activity)
        freebieItemAdapter = FreebieItemAdapter(activity)
        freebieRecyclerView.adapter = freebieItemAdapter
    }

    fun setData(list: List<Project.GetHospitalProjectSkuGiveawayProjectDetails>) {
        // GONE rather than INVISIBLE, so an empty giveaway section leaves no gap in the head.
        if (list.isEmpty()) {
            freebieView.visibility = View.GONE
        } else {
            freebieView.visibility = View.VISIBLE
        }
        freebieItemAdapter?.setData(list)
    }
}

package com.landelia.android.activity.storeEvaluate.fragment

import com.landelia.android.R
import com.landelia.android.activity.storeEvaluate.adapter.StoreHaveEvaluateItemAdapter
import wellalia.Comment

/**
 * 已评价: the user's reviewed order items, one page at a time (request type 2). Argument:
 * "orderId". A review written on StoreWriteEvaluateActivity adds an item here.
 */
class HaveEvaluateFragment : NoEvaluateFragment() {

    var storeHaveEvaluateItemAdapter: StoreHaveEvaluateItemAdapter? = null

    override val layoutId = R.layout.fragment_store_have_evaluate

    override fun requestType() = 2

    override fun createAdapter() = StoreHaveEvaluateItemAdapter(requireContext()).also { storeHaveEvaluateItemAdapter = it }

    override fun showPage(data: List<Comment.ItemCommentInfo>, first: Boolean) {
        if (first) storeHaveEvaluateItemAdapter?.setData(data) else storeHaveEvaluateItemAdapter?.addData(data)
    }
}

package com.landelia.android.activity.cyclopedia

import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateViewBaseHolder
import com.landelia.android.activity.storeEvaluate.StoreEvaluateDetailsActivity

/**
 * WikiDetailActivity implements StoreEvaluateItemAdapterRefreshCountCallback, so it is passed
 * directly as the refresh callback on click.
 */
class WikiDetailItemClickCallback(private val activity: WikiDetailActivity) : StoreEvaluateViewBaseHolder.StoreEvaluateViewBaseHolderCallback {
    override fun onItemClick(type: Int, model: StoreEvaluateItemModel) {
        // Only click type 6 opens the evaluation details
        if (type == 6) {
            StoreEvaluateDetailsActivity.Companion.Start(activity.context, model, activity)
        }
    }
}

/*
 * Lets holders of the adapter hand back an updated model for replacement.
 */
package com.landelia.android.activity.mainFragment.adapter

import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel

public interface StoreEvaluateItemAdapterRefreshCountCallback {
    fun onRefreshData(model: StoreEvaluateItemModel?)
}

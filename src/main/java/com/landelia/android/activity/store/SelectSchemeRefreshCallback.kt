/*
 * Handles a scheme pick from SDSelectSchemeHolder by storing the picked itemId as the activity's
 * projectId and then calling appProjectDetails1.
 */
package com.landelia.android.activity.store

import com.landelia.android.activity.store.holder.SDSelectSchemeHolder

class SelectSchemeRefreshCallback(private val activity: StoreDetailsMainActivity2) : SDSelectSchemeHolder.SDSelectSchemeHolderCallback {
    override fun onRefreshData(itemId: Int) {
        activity.projectId = itemId
        activity.appProjectDetails1()
    }
}

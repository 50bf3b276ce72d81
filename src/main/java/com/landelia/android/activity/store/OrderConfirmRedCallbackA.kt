/*
 * When GetAllRedCallback fires, closes the activity's loading dialog and opens the set-meal order
 * confirmation screen.
 */
package com.landelia.android.activity.store

import com.landelia.android.activity.order.OrderConfirmActivity
import com.landelia.android.activity.store.manager.StoreDetailsViewManager

class OrderConfirmRedCallbackA(private val activity: StoreDetailsMainActivity2) : StoreDetailsViewManager.Companion.GetAllRedCallback {
    override fun callback() {
        activity.loadingDialog.dismiss()
        // currentModel3 is read when the callback runs, not when it is built, so it uses whatever
        // model the activity holds then.
        OrderConfirmActivity.StartForSetMeal(activity.context, activity.currentModel3)
    }
}

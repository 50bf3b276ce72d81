/*
 * Single-method listener that receives a Boolean through onRecyclerViewIsTopCallback.
 */
package com.landelia.android.activity.store.view.sotreSecondLevel

interface MyFragmentCallback {
    fun onRecyclerViewIsTopCallback(isTop: Boolean)
}

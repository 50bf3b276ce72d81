/*
 * Forwards any click, whatever view was tapped, to the activity's appProjectDetails3 call.
 */
package com.landelia.android.activity.store

import android.view.View

class AppProjectDetails3ErrorClickListener (private val activity: StoreDetailsMainActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.appProjectDetails3()
    }
}

/*
 * Forwards any click, whatever view was tapped, to the activity's appProjectDetails1 call.
 */
package com.landelia.android.activity.store

import android.view.View

class AppProjectDetails1ErrorClickListener (private val activity: StoreDetailsMainActivity2) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.appProjectDetails1()
    }
}

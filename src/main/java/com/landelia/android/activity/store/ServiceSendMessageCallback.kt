/*
 * Turns the service holder's send-message request into a simulated tap on the activity's consultBt
 * view.
 */
package com.landelia.android.activity.store

import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.store.holder.SDServiceHolder

class ServiceSendMessageCallback(private val activity: StoreDetailsMainActivity2) : SDServiceHolder.SDServiceHolderCallback {
    override fun onSendMessage() {
        // performClick runs consultBt's own click listener, so any change to that button's
        // handling also changes this path.
        activity.findViewById<TextView>(R.id.consultBt).performClick()
    }
}

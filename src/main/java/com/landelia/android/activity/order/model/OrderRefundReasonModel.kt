/*
 * Holds one refund reason, with its text copied into reason, id 0 and selected false.
 */
package com.landelia.android.activity.order.model

class OrderRefundReasonModel(text: String) {
    var id = 0

    var reason: String = ""

    var selected = false

    init {
        reason = text
    }
}

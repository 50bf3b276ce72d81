/*
 * Pairs a queried notify message with a fold state that starts out folded (false).
 */
package com.landelia.android.activity.message.model

import wellalia.Message

class SystematicModel {
    var data: Message.QueryMessageNotify? = null
    var isUnfold = false
}

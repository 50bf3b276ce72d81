/*
 * Serializable pair of hospital id and name, so it can travel in Intent extras.
 */
package com.landelia.android.activity.message.model

import java.io.Serializable

class MessageOfHospitalModel : Serializable {
    var hospitalId = 0
    var hospitalName = ""
}

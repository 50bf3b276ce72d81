package com.landelia.android.activity.message.model

import java.io.Serializable

class MessageOfDoctorModel : Serializable {
    var doctorId = 0
    var doctorName = ""
}

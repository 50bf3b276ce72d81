/*
 * Holds a doctor's name, photo, id, video type and answer countdown for an incoming call.
 */
package com.landelia.android.activity.audioVideoCall2.model

class IncomingCallModel {

    var doctorName = ""

    var doctorPhoto = ""

    var countDown = 0 //倒计时接听时间

    var videoType = 0

    var doctorId = ""
}

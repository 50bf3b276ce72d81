/*
 * Holds the ids, IM account and free flag for a video call, plus a countdown in seconds that
 * defaults to 600.
 */
package com.landelia.android.activity.audioVideoCall2.model

class VideoCallModel {
    //员工编号
    var employeeId: String = ""
    //医院编号
    var hospitalId: String = ""
    //诊断id
    var diagnoseId: String = ""
    //IM账户
    var imAccount: String = ""
    //剩余时间(单位:s)
    var countDown: Int = 600
    //是否是免费的
    var isFree: Boolean = false
}

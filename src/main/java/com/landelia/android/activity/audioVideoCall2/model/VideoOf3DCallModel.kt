/*
 * Holds the employee, hospital and diagnosis ids, all empty by default.
 */
package com.landelia.android.activity.audioVideoCall2.model

class VideoOf3DCallModel {
    //员工编号
    var employeeId: String = ""
    //医院编号
    var hospitalId: String = ""
    //诊断id
    var diagnoseId: String = ""
}

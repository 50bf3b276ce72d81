/*
 * Gson target for custom notification content; its field names must match the JSON keys msg_type,
 * data and jump.
 */
package com.landelia.android.activity.message.model

class CustomSystemMessageModel {
    //通知类型
    var msg_type = 0

    //通知内容
    var data = ""

    //目标链接
    var jump = ""
    class ClinicalReceptionModel {
        var employee_type = 0
        var employee_id = ""
        var employee_name = ""
        var employee_photo = ""
        var employee_imid = ""
    }
}

/*
 * Holds a project-card payload as a MyBaseAttachModel. parseData fills it from JSON and packData
 * serializes it back with the same shared gson, so its fields round-trip.
 */
package com.landelia.android.activity.message.manager

import com.landelia.android.activity.message.model.MyBaseAttachModel
import com.landelia.android.baseHttp.http.HttpMethodManger

class ProjectCustomAttachment : CustomAttachment() {
    /**
     * Stays null until parseData runs or the sender assigns it.
     */
    var myBaseAttachment: MyBaseAttachModel? = null

    //    解析数据
    override fun parseData(data: String) {
        myBaseAttachment = HttpMethodManger.gson.fromJson(data, MyBaseAttachModel::class.java)
    }

    //    发送数据
    override fun packData(): String {
        return HttpMethodManger.gson.toJson(myBaseAttachment)
    }
}

/*
 * NIM calls parse to rebuild custom attachments from their JSON string. It reads msgType with the
 * shared gson and creates a ProjectCustomAttachment only for type 1; that object then parses the
 * full string itself. Every other type returns null.
 */
package com.landelia.android.activity.message.manager

import com.landelia.android.activity.message.model.MyBaseAttachModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

// 自定义消息附件解析器
class CustomAttachParser : MsgAttachmentParser {
    companion object {
        fun packData(data: String): String {
            return data
        }
    }

    override fun parse(attach: String?): MsgAttachment? {

        var attachment: CustomAttachment? = null

        // 只有类型 1 解析为 ProjectCustomAttachment，其余返回 null
        when (HttpMethodManger.gson.fromJson(
            attach.toString(),
            MyBaseAttachModel::class.java
        ).msgType) {
            1 -> {
                attachment = ProjectCustomAttachment()
            }
        }


        attachment?.parseData(attach)

        return attachment
    }
}

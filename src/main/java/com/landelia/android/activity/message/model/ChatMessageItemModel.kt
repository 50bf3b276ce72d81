/*
 * Holds one chat list item: its type, the NIM message, sender photo fields and an attachment
 * string.
 */
package com.landelia.android.activity.message.model

import com.netease.nimlib.sdk.msg.model.IMMessage

class ChatMessageItemModel {
    var chatMessageItemType = 0
    var data: IMMessage? = null
    var userPhotoId = 0
    var userPhoto = ""
    var attachModelStr = ""
}

/*
 * Plain holder of a message type, content text and jump string, defaulting to 0 and empty strings.
 */
package com.landelia.android.activity.message.model

class MyBaseAttachModel {
    var msgType = 0
    var content = ""
    var jump = ""
}

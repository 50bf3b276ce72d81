/*
 * Holds one session-list row's display fields and unread count; systemMsgType starts at 1, the
 * rest at zero or empty.
 */
package com.landelia.android.activity.message.model

class SessionItemModel {
    var sessionType = 0
    var sessionUnreadCount = 0
    var accountId = ""
    var sessionPhoto = ""
    var sessionTitle = ""
    var sessionContent = ""
    var sessionTime = ""
    var systemMsgType = 1
}

// Stand-in for the IM SDK's CustomNotificationConfig (com.netease.nimlib), which no registry serves in the version
// the app needs: push and unread settings of a custom notification. No push service runs here and no unread
// counts are kept, so nothing reads them.
package com.netease.nimlib.sdk.msg.model;

public class CustomNotificationConfig {

    public boolean enablePush;

    public boolean enableUnreadCount;
}

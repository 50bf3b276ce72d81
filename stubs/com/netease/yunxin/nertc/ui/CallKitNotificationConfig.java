// Stand-in for the video-call kit's CallKitNotificationConfig (com.netease.yunxin.nertc), which no registry serves:
// the look of the notification of an incoming call. No call comes in here, so nothing reads it.
package com.netease.yunxin.nertc.ui;

public class CallKitNotificationConfig {

    public CallKitNotificationConfig(int notificationIconRes) {
    }
}

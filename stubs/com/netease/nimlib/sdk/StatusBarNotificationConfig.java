// Stand-in for the IM SDK's StatusBarNotificationConfig (com.netease.nimlib), which no registry serves in the
// version the app needs: how new-message notifications would look. Nothing arrives from other devices here, so
// no notification is shown from it.
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {

    public Class<? extends Activity> notificationEntrance;

    public int notificationSmallIconId;

    public int notificationColor;

    public String notificationSound;

    public NotificationFoldStyle notificationFoldStyle;

    public boolean downTimeEnableNotification;

    public int ledARGB;

    public int ledOnMs;

    public int ledOffMs;

    public boolean showBadge;
}

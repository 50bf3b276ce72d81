/*
 * Singleton, created on first use, that posts, checks and clears system notifications.
 * showNotification builds a notification through NotificationFactory. Its intent opens
 * StartActivity and carries the jump value under "JUMP". Each one is posted under a new, higher
 * id, so it is added to the earlier ones rather than replacing them.
 */
package com.landelia.android.activity.message.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.landelia.android.StartActivity;
import com.landelia.android.utils.NotificationFactory;

public class MyNotificationManager {
    private static MyNotificationManager instance;

    public static MyNotificationManager getInstance() {
        if (instance == null) {
            instance = new MyNotificationManager();
        }
        return instance;
    }

    /**
     * Shared by every call and incremented before each notify, so the first id posted is 1.
     */
    public int id = 0;

    private MyNotificationManager() {
    }

    /**
     * 清空所有notification
     */
    public void clearAll(Context context) {
        // 获取NotificationManager实例
        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager != null) {
            notifyManager.cancelAll();
        }
    }

    /**
     * 通知是否已经打开。
     *
     * @return true 通知已经打开
     */

    public boolean isNotificationEnabled(Context context) {

        boolean isEnabled = false;
        try {
            // Any exception from this query is logged and reported as disabled (false).
            isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    /**
     * 显示通知栏消息
     */
    public void showNotification(Context context, String title, String text, String jump) {

        NotificationManager notifyManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service nothing is posted and id is not advanced.
        if (notifyManager == null) {
            return;
        }

        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra("JUMP", jump);
        NotificationFactory factory = new NotificationFactory(context, notifyManager);
        // The factory gets the id before it is incremented, as a string: with id 0 it receives
        // "0", while the notification is posted under 1.
        Notification notification = factory.createNotification("" + id, title, text, intent);
        notifyManager.notify(++id, notification);
    }

}

/*
 * Builds app notifications that open a given Intent when tapped, using the app's own icon for the
 * small and large icons. The icon resource id and the decoded bitmap are cached in fields on first
 * use and reused by later calls. clear() drops these caches together with the Context and
 * NotificationManager. On Android O and later, each build also registers a high-importance channel
 * and switches both icons to resource-backed Icon objects.
 */
package com.landelia.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.MediaStore;

import com.landelia.android.R;

public class NotificationFactory {
    /**
     * On O and later, every notification from this factory is posted to this one channel id.
     */
    private static final String CHANNEL_ID = "imId";
    private Context mContext;
    private NotificationManager mNotificationManager;
    /**
     * -1 means the icon has not been looked up yet; getAppIcon treats only values above zero as
     * cached.
     */
    private int mAppIcon = -1;
    private Bitmap mAppBitmap;

    public NotificationFactory(Context mContext, NotificationManager mNotificationManager) {
        this.mContext = mContext;
        this.mNotificationManager = mNotificationManager;
    }

    public Notification createNotification(String id, String title, String content, Intent intent) {
        // The request code is id.hashCode(), so notifications with different ids get separate
        // PendingIntents instead of sharing one, and FLAG_ONE_SHOT lets each be fired only once. A
        // null id throws here.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);
        // The vibrate pattern alternates off and on durations in milliseconds, starting with a 0
        // ms delay, which gives six 40 ms pulses separated by 20 ms gaps. Auto-cancel removes the
        // notification once its content intent is tapped.
        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis()) //通知时间
                .setSmallIcon(getAppIcon(mContext)) //设置小图标
                .setLargeIcon(getAppBitmap(mContext)) // 下拉通知中的大图标
                .setVibrate(new long[]{0, 40, 20, 40, 20, 40, 20, 40, 20, 40, 20, 40}) //设置震动间隔
                .setTicker(title)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);//点击消除 启动 intent

        // setShowWhen only exists from API 17, one level above JELLY_BEAN, which is why the check
        // is strict.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            builder.setShowWhen(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_STATUS);
        }

        // From O onward, the channel's importance rather than the builder's priority governs how
        // the notification alerts. Creating a channel whose id already exists does not add a
        // second channel, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, mContext.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
            // Both icons are replaced here, so on O and later the bitmap from getAppBitmap is not
            // the large icon that gets shown.
            builder.setSmallIcon(Icon.createWithResource(mContext, getAppIcon(mContext)));
            builder.setLargeIcon(Icon.createWithResource(mContext, getAppIcon(mContext)));
        }

        return builder.build();
    }

    private int getAppIcon(Context context) {
        // If applicationInfo.icon is 0 it is stored but never counts as cached, so it is re-read
        // on every call and 0 is returned each time.
        if (mAppIcon > 0) {
            return mAppIcon;
        }
        try {
            mAppIcon = context.getApplicationInfo().icon;
            return mAppIcon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when reading the application info throws.
        return R.drawable.start_s_s_logo_1;
    }

    private Bitmap getAppBitmap(Context context) {
        if (mAppBitmap != null) {
            return mAppBitmap;
        }

        int icon = getAppIcon(mContext);
        // The launcher background is used only if getAppIcon hands back a negative id.
        if (icon < 0) {
            icon = R.drawable.ic_launcher_background;
        }
        // If decoding returns null, nothing is cached, and the next call tries to decode again.
        mAppBitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        return mAppBitmap;
    }

    /**
     * Once cleared, the factory holds no Context or NotificationManager, so createNotification
     * must not be called on it again.
     */
    public void clear() {
        mAppBitmap = null;
        mAppIcon = -1;
        mContext = null;
        mNotificationManager = null;
    }
}

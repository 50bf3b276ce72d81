package com.landelia.android.activity.message.push;

import android.content.Context;
import android.content.Intent;

import com.landelia.android.MyApplication;
import com.landelia.android.StartActivity;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Map;

/**
 * 厂商推送的处理：点击通知从启动页进入应用；清除通知时清掉本应用的通知栏
 */
public class DemoMixPushMessageHandler implements MixPushMessageHandler {

    /**
     * The payload is the one DemoPushContentProvider attached. The start page routes from there.
     *
     * @return true: handled here
     */
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }

    /**
     * @return true: the notifications were cleared here
     */
    public boolean cleanMixPushNotifications(int pushType) {
        // The application is only set in the main process.
        if (MyApplication.getInstances() == null) {
            return false;
        }
        MyNotificationManager.getInstance().clearAll(MyApplication.getContext());
        return true;
    }
}

package com.landelia.android.activity.message.push;

import android.content.Context;
import android.content.Intent;

import com.landelia.android.MyApplication;
import com.landelia.android.StartActivity;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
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
        // A P2P payload goes in as the one-message list that the start page reads as the IM extra.
        String sessionId = payload == null ? null : payload.get("sessionID");
        if (sessionId != null && !sessionId.isEmpty()
                && SessionTypeEnum.P2P.name().equals(payload.get("sessionType"))) {
            ArrayList<IMMessage> messages = new ArrayList<>();
            messages.add(MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, 0));
            intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        }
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

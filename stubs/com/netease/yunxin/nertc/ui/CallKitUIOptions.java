// Stand-in for the video-call kit's CallKitUIOptions (com.netease.yunxin.nertc), which no registry serves: the
// settings of CallKitUI. Only the call screen is used here; the other settings concern the RTC engine, incoming
// calls and notifications, none of which exists here.
package com.netease.yunxin.nertc.ui;

import android.app.Activity;

import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.ui.service.DefaultIncomingCallEx;

public class CallKitUIOptions {

    final Class<? extends Activity> p2pVideoActivity;

    private CallKitUIOptions(Class<? extends Activity> p2pVideoActivity) {
        this.p2pVideoActivity = p2pVideoActivity;
    }

    /** Gives the notification look for an incoming call. */
    public interface NotificationConfigFetcher {
        CallKitNotificationConfig fetch(InvitedInfo invitedInfo);
    }

    public static class Builder {

        private Class<? extends Activity> p2pVideoActivity;

        public Builder rtcAppKey(String appKey) {
            return this;
        }

        public Builder currentUserAccId(String accId) {
            return this;
        }

        /** The screen a one-to-one call opens. */
        public Builder p2pVideoActivity(Class<? extends Activity> activity) {
            p2pVideoActivity = activity;
            return this;
        }

        public Builder timeOutMillisecond(long timeOut) {
            return this;
        }

        public Builder notificationConfigFetcher(NotificationConfigFetcher fetcher) {
            return this;
        }

        public Builder resumeBGInvitation(boolean resume) {
            return this;
        }

        public Builder rtcSdkOption(NERtcOption option) {
            return this;
        }

        public Builder supportAutoJoinWhenCalled(boolean autoJoin) {
            return this;
        }

        public Builder rtcInitScope(boolean global) {
            return this;
        }

        public Builder incomingCallEx(DefaultIncomingCallEx incomingCallEx) {
            return this;
        }

        public CallKitUIOptions build() {
            return new CallKitUIOptions(p2pVideoActivity);
        }
    }
}

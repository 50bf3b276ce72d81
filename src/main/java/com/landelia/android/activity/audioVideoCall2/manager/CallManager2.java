/*
 * Static entry point for one-to-one calls through CallKitUI. init builds the kit options from the
 * logged-in account: app key, own account id, call activity, timeout, notification icon and an
 * incoming-call hook that stores the attachment. It then registers them, so it must run after
 * login. The call overloads record the test flag, model and video type on
 * AudioAndVideoMainActivity2's companion and build a single-call param. They remember that param
 * for callAgain and start the call. currentParam and timeOut are static and shared across all
 * callers.
 */
package com.landelia.android.activity.audioVideoCall2.manager;

import android.content.Context;
import android.os.Build;

import com.landelia.android.MyApplication;
import com.landelia.android.activity.audioVideoCall2.AudioAndVideoMainActivity2;
import com.landelia.android.activity.audioVideoCall2.model.VideoCallModel;
import com.landelia.android.activity.audioVideoCall2.model.VideoOf3DCallModel;
import com.landelia.android.baseHttp.manager.UserTokenManager;
import com.landelia.android.baseHttp.model.UserTokenModel;
import com.landelia.android.utils.LogUtils;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.ui.CallKitNotificationConfig;
import com.netease.yunxin.nertc.ui.CallKitUI;
import com.netease.yunxin.nertc.ui.CallKitUIOptions;
import com.netease.yunxin.nertc.ui.base.CallParam;
import com.netease.yunxin.nertc.ui.service.DefaultIncomingCallEx;

public class CallManager2 {

    private static CallParam currentParam;
    /**
     * Seconds; init multiplies by 1000L, e.g. 30 becomes 30000 ms. A change after init does not
     * reach options already built.
     */
    public static int timeOut=30;

    public static void init() {
        UserTokenModel model = UserTokenManager.Companion.getAccountMessage();
        // Without a stored account, init returns and CallKitUI is never initialised.
        if (model == null){
            return;
        }
        String accid = model.getUserImAccount();//当前accid
        CallKitUIOptions option = new CallKitUIOptions.Builder()
                .rtcAppKey(AudioAndVideoMainActivity2.Companion.getAppKey())
                .currentUserAccId(accid)//当前登录用户的accid
                .p2pVideoActivity(AudioAndVideoMainActivity2.class)//视频通话界面显示包名.activity
                .timeOutMillisecond(timeOut * 1000L)//超时时间
                .notificationConfigFetcher(invitedInfo -> new CallKitNotificationConfig(com.landelia.android.R.mipmap.login_new_1))
                .resumeBGInvitation(true)
                .rtcSdkOption(new NERtcOption())
                .supportAutoJoinWhenCalled(false)
                .rtcInitScope(true)
                .incomingCallEx(new DefaultIncomingCallEx() {
                    @Override
                    public boolean onIncomingCall(InvitedInfo invitedInfo) {
                        // The parent decides whether the call is accepted as incoming; this hook
                        // only records the attachment so the call screen can read it.
                        boolean isIncoming = super.onIncomingCall(invitedInfo);
                        LogUtils.e("in2",invitedInfo.attachment);
                        AudioAndVideoMainActivity2.Companion.setAttachment(invitedInfo.attachment);
                        return isIncoming;
                    }
                })
                .build();
        // When the primary ABI reports x86, options are built but CallKitUI.init is skipped.
        if (Build.CPU_ABI.equals("x86")){
            return;
        }
        CallKitUI.init(MyApplication.getContext(),option);
    }

    /**
     * Redials the last param built by call; does nothing if no call has been placed in this
     * process.
     */
    public static void callAgain(Context context){
        if (currentParam != null){
            call(context,currentParam);
        }
    }

    /**
     * Video calls use type 2 and 3D calls type 1; both pass null for the 3D model and the remote
     * account from the model.
     */
    public static void callOfVideo(Context context, VideoCallModel model){
        call(context,2,false,model.getImAccount(),null,model);
    }

    public static void callOf3D(Context context, VideoCallModel model){
        call(context,1,false,model.getImAccount(),null,model);
    }

    /**
     * Test variants pass no model; call does not store one when isTest is true.
     */
    public static void callOfVideoTest(Context context, String account){
        call(context,2,true,account,null,null);
    }
    public static void callOf3DTest(Context context, String account){
        call(context,1,true,account,null,null);
    }

    /**
     * Requires a logged-in user with a stored account; otherwise it returns without starting
     * anything.
     */
    public static void call(Context context, int videoType, boolean isTest, String remoteAccount, VideoOf3DCallModel callModel, VideoCallModel videoCallModel){
        boolean isLogin = UserTokenManager.Companion.isLogin();
        if (!isLogin){
            LogUtils.e("登陆状态","没有登录休想打视频通话");
            return;
        }
        UserTokenModel model = UserTokenManager.Companion.getAccountMessage();
        if (model == null){
            return;
        }
        AudioAndVideoMainActivity2.Companion.setTest(isTest);
        if (!isTest){
            // Types 1 and 2 both store videoCallModel; any other type leaves the previously stored
            // model in place.
            if (videoType == 1){
                AudioAndVideoMainActivity2.Companion.setVideoCallModel(videoCallModel);
            }
            if (videoType == 2){
                AudioAndVideoMainActivity2.Companion.setVideoCallModel(videoCallModel);
            }
        }
        AudioAndVideoMainActivity2.Companion.setVideoType(videoType);
        String selfAccount = model.getUserImAccount();
        // The same constant 2 is passed for both video types; the 3D/video distinction reaches the
        // call screen only through setVideoType above.
        CallParam param = CallParam.createSingleCallParam(2,selfAccount,remoteAccount);
        // Saved before starting so callAgain can repeat exactly this call.
        currentParam = param;
        call(context,param);
    }

    public static void call(Context context, CallParam param){
        CallKitUI.startSingleCall(context,param);
    }
}

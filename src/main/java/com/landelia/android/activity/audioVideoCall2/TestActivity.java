/*
 * Call screen on top of CommonCallActivity whose controls and video views change with the call's
 * phase. onCreate branches on whether this device placed the call. The caller starts the call with
 * an attachment string, shows the cancel control and previews the front camera in the large local
 * view. The callee shows reject and accept. When the remote user joins, the delegate swaps to
 * in-call controls, stops any preview, shows the remote video and moves local video to the small
 * view. Cancel, reject, call end and busy all close the screen.
 */
package com.landelia.android.activity.audioVideoCall2;

import android.os.Bundle;
import android.view.View;

import com.landelia.android.R;
import com.landelia.android.utils.LogUtils;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCCallingDelegate;
import com.netease.yunxin.nertc.ui.base.CommonCallActivity;
import com.netease.yunxin.nertc.ui.p2p.NERtcCallDelegateForP2P;

public class TestActivity extends CommonCallActivity {

    /**
     * Shared by onCreate and onUserEnter: it is true only from the caller's preview start until
     * the first onUserEnter, so stopVideoPreview runs at most once and never on the callee side.
     */
    private boolean startPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isCalled false means this device is the one initiating the call.
        if (!getCallParam().isCalled()) {
            // The string is sent as the invitation's attachment; the onInvited override below logs
            // the attachment of an incoming invitation.
            doCall(null, "测试是否收到attachment");
            findViewById(R.id.callerOperationGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.ivCancel).setOnClickListener(v -> {
                doCancel(null);
            });
            // The front-camera config is applied before setupLocalView and startVideoPreview so
            // the preview opens with that camera.
            NERtcVideoConfig videoConfig = new NERtcVideoConfig();
            videoConfig.frontCamera = true;
            NERtcEx.getInstance().setLocalVideoConfig(videoConfig);
            NERtcVideoView largeVideoLocalVideoView = findViewById(R.id.videoViewLocalBig);
            largeVideoLocalVideoView.setVisibility(View.VISIBLE);
            getVideoCall().setupLocalView(largeVideoLocalVideoView);
            NERtcEx.getInstance().startVideoPreview();
            startPreview = true;
        } else {
            findViewById(R.id.calledOperationGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.ivReject).setOnClickListener(v -> {
                doReject(null);
            });
            findViewById(R.id.ivAccept).setOnClickListener(v -> {
                doAccept(null);
            });

        }

        // The hang-up button serves both roles; the screen finishes right after doHangup without
        // waiting for a callback.
        findViewById(R.id.ivHangUp).setOnClickListener(v -> {
            doHangup(null);
            finish();
        });
    }

    @Override
    protected void releaseAndFinish(boolean userOperate) {
        super.releaseAndFinish(userOperate);
        // super runs first; only a user-triggered release additionally sends a hang-up.
        if (userOperate) {
            doHangup(null);
        }
    }

    @Override
    protected NERTCCallingDelegate provideRtcDelegate() {
        return new NERtcCallDelegateForP2P() {

            @Override
            public void onUserEnter(String userId) {

                findViewById(R.id.callerOperationGroup).setVisibility(View.GONE);

                findViewById(R.id.calledOperationGroup).setVisibility(View.GONE);

                findViewById(R.id.llOnTheCallOperation).setVisibility(View.VISIBLE);

                // Only the caller started a preview, so the callee skips this.
                if (startPreview) {
                    NERtcEx.getInstance().stopVideoPreview();
                    startPreview = false;
                }
                findViewById(R.id.videoViewRemote).setVisibility(View.VISIBLE);
                getVideoCall().setupRemoteView(findViewById(R.id.videoViewRemote), userId);
                NERtcVideoView largeVideoLocalVideoView = findViewById(R.id.videoViewLocalBig);
                // The big local view is released and hidden before local video is bound to the
                // small view, so local video renders in one place only.
                largeVideoLocalVideoView.release();
                largeVideoLocalVideoView.setVisibility(View.GONE);

                findViewById(R.id.videoViewLocalSmall).setVisibility(View.VISIBLE);

                getVideoCall().setupLocalView(findViewById(R.id.videoViewLocalSmall));

            }

            @Override
            public void onCancelByUserId(String userId) {
                // Each terminal event lets the parent delegate handle it, then closes the screen.
                super.onCancelByUserId(userId);
                finish();
            }

            @Override
            public void onRejectByUserId(String userId) {
                super.onRejectByUserId(userId);
                finish();
            }

            @Override
            public void onCallEnd(String userId) {
                super.onCallEnd(userId);
                finish();
            }

            @Override
            public void onUserBusy(String userId) {
                super.onUserBusy(userId);
                finish();
            }

            @Override
            public void onInvited(InvitedInfo invitedInfo) {
                super.onInvited(invitedInfo);
                // Logs the attachment received with an incoming invitation.
                LogUtils.e("onInvited",invitedInfo.attachment);
            }
        };
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.activity_test;
    }
}

// Stand-in for the video-call SDK's NERtcEx (com.netease.lava.nertc), which no registry serves: the RTC engine.
// There is no camera, microphone or media engine here, so it starts nothing.
package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;

public class NERtcEx {

    private static final NERtcEx INSTANCE = new NERtcEx();

    private NERtcEx() {
    }

    public static NERtcEx getInstance() {
        return INSTANCE;
    }

    /** No camera to configure. */
    public void setLocalVideoConfig(NERtcVideoConfig config) {
    }

    /** No camera to preview. */
    public void startVideoPreview() {
    }

    public void stopVideoPreview() {
    }
}

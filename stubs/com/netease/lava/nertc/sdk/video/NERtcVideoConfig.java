// Stand-in for the video-call SDK's NERtcVideoConfig (com.netease.lava.nertc), which no registry serves: the local
// video settings.
package com.netease.lava.nertc.sdk.video;

public class NERtcVideoConfig {

    public boolean frontCamera;
}

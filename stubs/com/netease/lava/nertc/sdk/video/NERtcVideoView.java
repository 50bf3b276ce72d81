// Stand-in for the video-call SDK's NERtcVideoView (com.netease.lava.nertc), which no registry serves: the view a
// video stream is drawn in. No stream exists here, so it stays empty.
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NERtcVideoView extends View {

    public NERtcVideoView(Context context) {
        super(context);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is bound to the view, so nothing to release. */
    public void release() {
    }
}

// Stand-in for the IM SDK's VideoAttachment (com.netease.nimlib), which no registry serves in the version the app
// needs: a video file sent with a message. Nothing here reads video files, so its size is not known (0 by 0).
package com.netease.nimlib.sdk.msg.attachment;

public class VideoAttachment extends FileAttachment {

    public VideoAttachment(String path) {
        super(path);
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}

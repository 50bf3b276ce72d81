// Stand-in for the IM SDK's AudioAttachment (com.netease.nimlib), which no registry serves in the version the app
// needs: a recorded voice file sent with a message, with the duration it was made with.
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment extends FileAttachment {

    private final long duration;

    public AudioAttachment(String path, long duration) {
        super(path);
        this.duration = duration;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }
}

// Stand-in for the IM SDK's FileAttachment (com.netease.nimlib), which no registry serves in the version the app
// needs: a file sent with a message. The in-process IM uploads nothing, so the file stays where it is on this
// device and its URL is that local file.
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {

    private final String path;

    public FileAttachment(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** No thumbnail is made here, so none. */
    public String getThumbPath() {
        return null;
    }

    public String getUrl() {
        return path == null ? null : new File(path).toURI().toString();
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("path", path).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

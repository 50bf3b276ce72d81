// Stand-in for the IM SDK's ImageAttachment (com.netease.nimlib), which no registry serves in the version the app
// needs: an image file sent with a message, with the size read from the file.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

public class ImageAttachment extends FileAttachment {

    private final int width;
    private final int height;

    public ImageAttachment(String path) {
        super(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        width = Math.max(bounds.outWidth, 0);
        height = Math.max(bounds.outHeight, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

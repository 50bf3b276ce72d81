// Stand-in for XUpdate's UpdateUtils (com.xuexiang.xupdate.utils), which no registry serves: where downloaded
// updates are kept, the app's external cache folder when there is one, else its cache folder.
package com.xuexiang.xupdate.utils;

import android.content.Context;

import com.xuexiang.xupdate.XUpdate;

import java.io.File;

public class UpdateUtils {

    public static String getDefaultDiskCacheDir() {
        Context context = XUpdate.getContext();
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }
}

// Stand-in for XUpdate (com.xuexiang.xupdate), which no registry serves: an update service, here with no server;
// it keeps the application context that its helpers use.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

public class XUpdate {

    private static final XUpdate sInstance = new XUpdate();

    private Application mContext;

    public static XUpdate get() {
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
    }

    public static Context getContext() {
        return sInstance.mContext;
    }
}

// Stand-in for Huawei Mobile Services' ActivityMgr (com.huawei.hms.support.common), which no registry serves: the
// push service's activity tracker; there is no Huawei push service here, so there is nothing to track.
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    public void init(Application application) {
    }
}

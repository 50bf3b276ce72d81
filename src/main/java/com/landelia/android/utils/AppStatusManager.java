/*
 * Holds one process-wide status number in an eagerly created single instance. The field starts at
 * -1 in every new process, so a recreated process reads -1 until some code sets it.
 */
package com.landelia.android.utils;

/**
 * 记录应用状态：-1 表示进程被回收后重建（未经过启动页），1 表示正常启动
 */
public class AppStatusManager {

    private static final AppStatusManager instance = new AppStatusManager();

    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}

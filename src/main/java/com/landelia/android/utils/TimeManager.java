/*
 * Estimates server time by storing one server timestamp together with the elapsedRealtime at which
 * it was recorded, then adding the time elapsed since.
 */
package com.landelia.android.utils;

import android.os.SystemClock;

/**
 * 服务器时间：用响应头的 Date 校准，之后按开机时长推算
 */
public class TimeManager {

    public static final TimeManager instance = new TimeManager();

    private long serverTime = 0;
    private long elapsedTime = 0;

    public static TimeManager getInstance() {
        return instance;
    }

    /**
     * 记录服务器时间（毫秒）
     */
    public synchronized void initServerTime(long time) {
        serverTime = time;
        elapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * 当前服务器时间（毫秒），未校准时用本机时间
     */
    public synchronized long getServiceTime() {
        if (serverTime == 0) {
            return System.currentTimeMillis();
        }
        // elapsedRealtime is not affected by changes to the device clock. After
        // initServerTime(1000000) at elapsed 5000, an elapsed of 8000 gives 1003000.
        return serverTime + SystemClock.elapsedRealtime() - elapsedTime;
    }
}

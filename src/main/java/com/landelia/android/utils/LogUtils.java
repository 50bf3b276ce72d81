/*
 * Writes error-level logs only while the public isDebug flag is true; the flag starts as
 * BuildConfig.DEBUG but can be reassigned.
 */
package com.landelia.android.utils;

import android.util.Log;

import com.landelia.android.BuildConfig;

/**
 * 日志工具，只在调试包里输出
 */
public class LogUtils {

    public static boolean isDebug = BuildConfig.DEBUG;

    public static void e(String tag, Object msg) {
        if (isDebug) {
            Log.e(String.valueOf(tag), String.valueOf(msg));
        }
    }
}

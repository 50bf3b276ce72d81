/*
 * Keeps one process-wide wrapper around the private app_config preferences file. It reads and
 * writes string, boolean and int values by key, and returns the given default when a key is
 * missing.
 */
package com.landelia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharePreferenceUtils {

    private static final String FILE_NAME = "app_config";

    private static SharePreferenceUtils instance;

    private final SharedPreferences preferences;

    private SharePreferenceUtils(Context context) {
        // Only the application context is kept, so the singleton holds no Activity; the context
        // from the first getInstance call is the only one ever used.
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    public void writeConfig(String key, String value) {
        // apply updates memory at once, so a following read sees the value, and writes to disk in
        // the background.
        preferences.edit().putString(key, value).apply();
    }

    public String readConfig(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void writeBolConfig(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean readBolConfig(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void writeIntConfig(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int readIntConfig(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}

/*
 * Passes a click on to onNoMultipleClick only if at least MIN_CLICK_DELAY_TIME ms have passed
 * since this instance's last accepted click.
 */
package com.landelia.android.utils;

import android.view.View;

/**
 * 防止重复点击：两次点击间隔不足 1 秒时忽略后一次
 */
public abstract class NoMultipleClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click passes. Ignored clicks don't move it, so
        // clicks at t, t+600 and t+1000 fire at t and t+1000.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoMultipleClick(v);
        }
    }

    public abstract void onNoMultipleClick(View v);
}

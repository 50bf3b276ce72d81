/*
 * Subclasses JzvdStd with only its two constructors, so it behaves exactly like the base player.
 */
package com.landelia.android.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 列表里自动播放的视频播放器
 */
public class MyPlayerView extends JzvdStd {

    public MyPlayerView(Context context) {
        super(context);
    }

    public MyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

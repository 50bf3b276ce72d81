/*
 * Holds a view, start and end ViewAttr values, and a duration; startAnim passes them to a new
 * TransitionAnimation with no listener.
 */
package com.landelia.android.utils;

import android.view.ViewGroup;

import com.landelia.android.player.utils.TransitionAnimation;
import com.landelia.android.view.ViewAttr;

/**
 * 把 view 从 start 的位置和大小移动到 end
 */
public class ViewMoveHelper {

    private final ViewGroup view;
    private final ViewAttr start;
    private final ViewAttr end;
    private final long duration;

    public ViewMoveHelper(ViewGroup view, ViewAttr start, ViewAttr end, long duration) {
        this.view = view;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    /**
     * 缺少起点或终点时不做动画
     */
    public void startAnim() {
        // A null view, start or end makes startAnim a no-op; each call otherwise creates a fresh
        // animation.
        if (view == null || start == null || end == null) {
            return;
        }
        new TransitionAnimation(view, start, end, duration).startAnim(null);
    }
}

/*
 * Picks which video player in a RecyclerView to auto-play once scrolling stops. Callers supply the
 * visible range through setVisibleData and forward scroll-state changes. When the list goes idle,
 * playVideo walks the attached children and looks inside the container with id playId for a
 * player. It starts the first fully visible player only if that player is in its normal or error
 * state. The started player is remembered so that reset can reset it.
 */
package com.landelia.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.landelia.android.view.MyPlayerView;

import cn.jzvd.Jzvd;

public class ScrollCalculatorHelper2 {

    /**
     * Static, so it is shared by every instance; reset sets it back to -1.
     */
    public static int firstVisible = -1;
    /**
     * Used as the inclusive upper index over the layout manager's attached children.
     */
    private int visibleCount = 0;
    private MyPlayerView currentMyPlayerView;
    /**
     * View id of the FrameLayout whose first child is expected to be the player.
     */
    private int playId;

    public ScrollCalculatorHelper2(int playId) {
        this.playId = playId;
    }

    public void setVisibleData(int position, int lastVisibleItem) {
        firstVisible = position;
        visibleCount = lastVisibleItem;
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state triggers a play attempt; dragging and settling do nothing.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            playVideo(recyclerView);
        }
    }

    public void reset() {
        firstVisible = -1;

        if (currentMyPlayerView != null) {
            currentMyPlayerView.reset();
            currentMyPlayerView = null;
        }
    }

    public void playVideo(RecyclerView recyclerView) {
        if (recyclerView == null) return;

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        MyPlayerView toPlay = null;
        boolean needStart = false;

        // The loop walks child positions among the attached views, not adapter positions, and any
        // null child is skipped.
        for (int i = 0; i <= visibleCount; i++) {
            View child = layoutManager.getChildAt(i);
            if (child == null) continue;

            FrameLayout frameLayout = child.findViewById(playId);
            if (frameLayout == null) continue;

            View childView = frameLayout.getChildAt(0);
            if (childView instanceof MyPlayerView) {
                MyPlayerView myPlayerView = (MyPlayerView) childView;
                Rect rect = new Rect();
                // Example: a player 600 px tall with its top 200 px scrolled off gives rect.top
                // 200, so it is skipped.
                myPlayerView.getLocalVisibleRect(rect);
                int videoHeight = myPlayerView.getHeight();
                // only a fully visible player is considered
                if (rect.top == 0 && rect.bottom == videoHeight) {
                    toPlay = myPlayerView;
                    // Only STATE_NORMAL and STATE_ERROR trigger startVideo. A player in any other
                    // state is still chosen but left alone.
                    if (myPlayerView.state == Jzvd.STATE_NORMAL || myPlayerView.state == Jzvd.STATE_ERROR) {
                        needStart = true;
                    }
                    break;
                }
            }
        }

        // A fully visible player that is already in another state is found but is neither
        // restarted nor recorded as current.
        if (toPlay != null && needStart) {
            currentMyPlayerView = toPlay;
            toPlay.startVideo();
        }
    }
}

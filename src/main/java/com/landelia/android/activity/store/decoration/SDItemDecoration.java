/*
 * Adds spacing around items in a staggered grid. Every item gets `space` above it, and its left
 * and right gaps depend on whether its span index is even or odd, so two neighbouring columns
 * split the gap between them. Items whose view tag is the string "MatchParent" get no offset at
 * all.
 */
package com.landelia.android.activity.store.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SDItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int columnCount;

    public SDItemDecoration (int space, int columnCount) {
        this.space = space;
        this.columnCount = columnCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if ("MatchParent".equals(view.getTag())) {
            return;
        }
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager; with any other
        // layout manager the cast throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        outRect.top = space;
        int spanIndex = layoutParams.getSpanIndex();
        // Example with space = 20: an even span gets left 20 and right 10, and an odd span gets
        // left 10 and right 20. Two columns then show 20 at both outer edges and 10 + 10 = 20
        // between them. With space = 15, the half gap is 7 by integer division, so the middle gap
        // becomes 14.
        if (spanIndex % 2 == 0) {
            outRect.left = space;
            outRect.right = space / 2;
        } else {
            outRect.left = space / 2;
            outRect.right = space;
        }
    }
}

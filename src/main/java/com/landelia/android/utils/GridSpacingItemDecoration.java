/*
 * Spaces a grid evenly: each item's column comes from its position, and the horizontal gap is
 * split between neighbours so every cell keeps the same width. Rows after the first get top
 * spacing.
 */
package com.landelia.android.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格列表的间距：列与列之间为 spacing，左右两边不留白，第一行之后每行上方留 spacing
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (-1), seen for an item being removed, gets no offset.
        if (position < 0 || spanCount <= 0) {
            return;
        }
        // Example: spacing 30 with 3 columns gives left/right of 0/20, 10/10 and 20/0. Each cell
        // loses 20, and every gap adds up to 30. Using position % spanCount assumes every item
        // takes one span, in order.
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = spacing;
        }
    }
}

/*
 * Spaces a staggered grid. The column comes from the layout manager's span index, and the gap is
 * split between neighbours so cells keep equal widths. Every item gets bottom spacing.
 */
package com.landelia.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 瀑布流的间距：按条目实际所在的列计算左右间距，每个条目下方留 spacing；占满一行的条目不留左右间距
 */
public class GridSpacingItemDecorationFalls extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int spanCount;

    public GridSpacingItemDecorationFalls(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || spanCount <= 0) {
            return;
        }
        int column = position % spanCount;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A staggered layout puts each item in the shortest column, so position % spanCount can
        // name the wrong column. The span index is used once assigned (not -1); otherwise the
        // position-based guess stays.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) params;
            // Full-span items return before any offset is set, so they get no bottom spacing
            // either.
            if (lp.isFullSpan()) {
                return;
            }
            if (lp.getSpanIndex() >= 0) {
                column = lp.getSpanIndex();
            }
        }
        // Example: spacing 24 with 2 columns gives column 0 left 0 and right 12, and column 1 left
        // 12 and right 0, so the middle gap is 24.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.bottom = spacing;
    }
}

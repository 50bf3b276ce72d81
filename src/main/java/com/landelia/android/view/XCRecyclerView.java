/*
 * RecyclerView that places a list of header views ahead of the adapter's items. setAdapter puts
 * the given adapter in a ConcatAdapter behind the inner HeaderAdapter, which serves headerViews,
 * so the given adapter keeps its own positions. setLayoutManager wraps a grid's span lookup so
 * that headers span every column, and HeaderAdapter marks them full span in staggered grids.
 * headerViews is shared by both adapters and the lookup, and addHeaderView notifies HeaderAdapter
 * of each insertion.
 */
package com.landelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

/**
 * 可以添加头部 View 的 RecyclerView：头部排在列表最前面，在网格和瀑布流中占满一行。
 * 设置的 adapter 与头部通过 ConcatAdapter 连接，adapter 中的位置不受头部影响
 */
public class XCRecyclerView extends RecyclerView {

    /**
     * Headers appear in list order, and each one's index also serves as its view type in
     * HeaderAdapter.
     */
    private final ArrayList<View> headerViews = new ArrayList<>();
    private final HeaderAdapter headerAdapter = new HeaderAdapter();

    public XCRecyclerView(@NonNull Context context) {
        super(context);
    }

    public XCRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XCRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        // Null is ignored, and so is a view already in the list, because a View can hold only one
        // row.
        if (view == null || headerViews.contains(view)) {
            return;
        }
        headerViews.add(view);
        // Only the header adapter is notified; ConcatAdapter passes the insertion on at the same
        // position, since headers come first.
        headerAdapter.notifyItemInserted(headerViews.size() - 1);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // A null adapter clears the list, headers included.
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        @SuppressWarnings("unchecked")
        Adapter<? extends ViewHolder> content = (Adapter<? extends ViewHolder>) adapter;
        // Each call builds a new ConcatAdapter around the same headerAdapter, so headers stay
        // first whichever adapter is set.
        super.setAdapter(new ConcatAdapter(headerAdapter, content));
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            // The previous lookup is kept so that content positions can still be sized by it.
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header count is read at call time, so headers added later are covered.
                    // With 2 headers, positions 0 and 1 take the full span count, and position 5
                    // asks the old lookup about content item 3.
                    if (position < headerViews.size()) {
                        return grid.getSpanCount();
                    }
                    return lookup.getSpanSize(position - headerViews.size());
                }
            });
        }
    }

    private class HeaderAdapter extends Adapter<ViewHolder> {

        /**
         * Each header gets its own view type equal to its index, so onCreateViewHolder knows which
         * view to wrap and a holder is never reused for a different header.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View header = headerViews.get(viewType);
            // The header may still be attached through an earlier holder. It is detached first
            // because a View can have only one parent.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // The LayoutParams type has to match the layout manager; in a staggered grid,
            // setFullSpan makes the header cover every column.
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setFullSpan(true);
                header.setLayoutParams(lp);
            } else {
                header.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The holder wraps the header view itself, so onBindViewHolder has nothing left to do.
            return new ViewHolder(header) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return headerViews.size();
        }
    }
}

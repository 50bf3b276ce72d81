// Stand-in for ByRecyclerView (me.jingbin.library), which no registry serves: a RecyclerView that shows, around the
// adapter's rows, a pull-to-refresh header (a BaseRefreshHeader), header views, footer views and a load-more row.
// The rows are put together with RecyclerView's ConcatAdapter, so the adapter keeps its own positions and view types
// (the list's own rows take negative types, which no layout id or adapter type clashes with). Pulling the
// list down at its top opens the header; let go past the header's height, it refreshes (OnRefreshListener) until
// setRefreshing(false). Scrolling the load-more row into view loads more (OnLoadMoreListener) until
// loadMoreComplete, loadMoreEnd (no more) or loadMoreFail (tap the row to try again).
package me.jingbin.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ByRecyclerView extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int LOAD_IDLE = 0;
    private static final int LOAD_LOADING = 1;
    private static final int LOAD_END = 2;
    private static final int LOAD_FAIL = 3;

    private final ViewsAdapter mRefreshAdapter = new ViewsAdapter();
    private final ViewsAdapter mHeaderAdapter = new ViewsAdapter();
    private final ViewsAdapter mFooterAdapter = new ViewsAdapter();
    private final ViewsAdapter mLoadMoreAdapter = new ViewsAdapter();

    private final FrameLayout mRefreshContainer;
    private BaseRefreshHeader mRefreshHeader;
    private int mRefreshHeaderHeight = -1;
    private boolean mRefreshEnabled = true;
    private OnRefreshListener mRefreshListener;
    private int mRefreshState = BaseRefreshHeader.STATE_NORMAL;
    private float mLastY = -1;
    private ValueAnimator mAnimator;
    private int mNextViewType = -1;

    private final TextView mLoadMoreView;
    private boolean mLoadMoreEnabled = true;
    private OnLoadMoreListener mLoadMoreListener;
    private int mLoadMoreState = LOAD_IDLE;

    public ByRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ByRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ByRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRefreshContainer = new FrameLayout(context);
        mRefreshContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        mLoadMoreView = new TextView(context);
        mLoadMoreView.setGravity(Gravity.CENTER);
        mLoadMoreView.setPadding(padding, padding, padding, padding);
        mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadMoreView.setOnClickListener(v -> {
            if (mLoadMoreState == LOAD_FAIL) {
                startLoadMore();
            }
        });
        showLoadMoreState(LOAD_IDLE);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        ConcatAdapter.Config config = new ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build();
        super.setAdapter(new ConcatAdapter(config, mRefreshAdapter, mHeaderAdapter, adapter, mFooterAdapter, mLoadMoreAdapter));
    }

    // ---- header and footer views

    public void addHeaderView(View view) {
        mHeaderAdapter.add(view);
    }

    public int getHeaderViewCount() {
        return mHeaderAdapter.getItemCount();
    }

    public void addFooterView(View view) {
        mFooterAdapter.add(view);
    }

    public void removeAllFooterView() {
        mFooterAdapter.clear();
    }

    // ---- pull to refresh

    public void setRefreshHeaderView(BaseRefreshHeader refreshHeader) {
        mRefreshHeader = refreshHeader;
        mRefreshHeaderHeight = -1;
        mRefreshContainer.removeAllViews();
        if (refreshHeader != null) {
            mRefreshContainer.addView(refreshHeader.getHeaderView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        updateRefreshRow();
    }

    public BaseRefreshHeader getRefreshHeaderView() {
        return mRefreshHeader;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
        updateRefreshRow();
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshState == BaseRefreshHeader.STATE_REFRESHING;
    }

    /** true shows the header refreshing (without calling the listener); false closes it. */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshAdapter.getItemCount() == 0) {
            return;
        }
        if (refreshing) {
            setRefreshState(BaseRefreshHeader.STATE_REFRESHING);
            animatePulledHeight(refreshHeaderHeight(), null);
        } else if (mRefreshState == BaseRefreshHeader.STATE_REFRESHING) {
            setRefreshState(BaseRefreshHeader.STATE_DONE);
            animatePulledHeight(0, () -> setRefreshState(BaseRefreshHeader.STATE_NORMAL));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mRefreshAdapter.getItemCount() == 0 || mRefreshListener == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = e.getRawY();
                }
                float dy = e.getRawY() - mLastY;
                mLastY = e.getRawY();
                boolean settled = mRefreshState == BaseRefreshHeader.STATE_REFRESHING
                        || mRefreshState == BaseRefreshHeader.STATE_DONE;
                if (!settled && isRefreshRowAtTop() && (dy > 0 || pulledHeight() > 0)) {
                    // The header follows the finger at half its speed.
                    setPulledHeight(pulledHeight() + dy / 2);
                    setRefreshState(pulledHeight() >= refreshHeaderHeight()
                            ? BaseRefreshHeader.STATE_RELEASE_TO_REFRESH : BaseRefreshHeader.STATE_NORMAL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mRefreshState == BaseRefreshHeader.STATE_RELEASE_TO_REFRESH) {
                    setRefreshState(BaseRefreshHeader.STATE_REFRESHING);
                    animatePulledHeight(refreshHeaderHeight(), null);
                    mRefreshListener.onRefresh();
                } else if (mRefreshState == BaseRefreshHeader.STATE_NORMAL && pulledHeight() > 0) {
                    animatePulledHeight(0, null);
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The refresh row is laid out at the top of the list, so pulling down opens it. */
    private boolean isRefreshRowAtTop() {
        return mRefreshContainer.getParent() == this && mRefreshContainer.getTop() >= getPaddingTop();
    }

    private void updateRefreshRow() {
        boolean show = mRefreshEnabled && mRefreshHeader != null;
        if (show && mRefreshAdapter.getItemCount() == 0) {
            mRefreshAdapter.add(mRefreshContainer);
        } else if (!show && mRefreshAdapter.getItemCount() > 0) {
            mRefreshAdapter.clear();
        }
    }

    private void setRefreshState(int state) {
        if (mRefreshState != state) {
            mRefreshState = state;
            if (mRefreshHeader != null) {
                mRefreshHeader.onStateChanged(state);
            }
        }
    }

    /** The header view's own height, measured at the list's width: the pull that refreshes. */
    private int refreshHeaderHeight() {
        if (mRefreshHeaderHeight <= 0 && mRefreshHeader != null) {
            View header = mRefreshHeader.getHeaderView();
            int width = getWidth() > 0
                    ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            header.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mRefreshHeaderHeight = header.getMeasuredHeight();
            // The header keeps this height and is drawn from the container's bottom, so pulling uncovers it.
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            lp.height = mRefreshHeaderHeight;
            header.setLayoutParams(lp);
        }
        return mRefreshHeaderHeight;
    }

    private int pulledHeight() {
        return mRefreshContainer.getLayoutParams().height;
    }

    private void setPulledHeight(float height) {
        ViewGroup.LayoutParams lp = mRefreshContainer.getLayoutParams();
        lp.height = Math.max(0, (int) height);
        mRefreshContainer.setLayoutParams(lp);
    }

    private void animatePulledHeight(int target, @Nullable Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(pulledHeight(), target);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(animation -> setPulledHeight((Integer) animation.getAnimatedValue()));
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    // ---- load more

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        updateLoadMoreRow();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        updateLoadMoreRow();
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public boolean getLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    /** This page loaded and more may follow. */
    public void loadMoreComplete() {
        showLoadMoreState(LOAD_IDLE);
    }

    /** Nothing more to load. */
    public void loadMoreEnd() {
        showLoadMoreState(LOAD_END);
    }

    /** Loading failed; tapping the load-more row tries again. */
    public void loadMoreFail() {
        showLoadMoreState(LOAD_FAIL);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The load-more row is attached once it has been scrolled into the laid-out part of the list.
        if ((dx > 0 || dy > 0) && mLoadMoreAdapter.getItemCount() > 0 && mLoadMoreState == LOAD_IDLE
                && !isRefreshing() && mLoadMoreView.getParent() == this) {
            startLoadMore();
        }
    }

    private void startLoadMore() {
        showLoadMoreState(LOAD_LOADING);
        mLoadMoreListener.onLoadMore();
    }

    private void updateLoadMoreRow() {
        boolean show = mLoadMoreEnabled && mLoadMoreListener != null;
        if (show && mLoadMoreAdapter.getItemCount() == 0) {
            mLoadMoreAdapter.add(mLoadMoreView);
        } else if (!show && mLoadMoreAdapter.getItemCount() > 0) {
            mLoadMoreAdapter.clear();
        }
    }

    private void showLoadMoreState(int state) {
        mLoadMoreState = state;
        switch (state) {
            case LOAD_LOADING:
                mLoadMoreView.setText("正在加载...");
                break;
            case LOAD_END:
                mLoadMoreView.setText("没有更多数据了");
                break;
            case LOAD_FAIL:
                mLoadMoreView.setText("加载失败，点击重试");
                break;
            default:
                mLoadMoreView.setText("上拉加载更多");
                break;
        }
    }

    /** Rows that are fixed views; each view has a negative view type of its own, so a holder never shows another view. */
    private final class ViewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<View> mViews = new ArrayList<>();
        private final List<Integer> mTypes = new ArrayList<>();

        void add(View view) {
            mViews.add(view);
            mTypes.add(mNextViewType--);
            notifyItemInserted(mViews.size() - 1);
        }

        void clear() {
            int count = mViews.size();
            mViews.clear();
            mTypes.clear();
            notifyItemRangeRemoved(0, count);
        }

        @Override
        public int getItemCount() {
            return mViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mTypes.get(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mViews.get(mTypes.indexOf(viewType));
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // In a staggered grid these rows take the whole width.
            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                StaggeredGridLayoutManager.LayoutParams slp = lp instanceof StaggeredGridLayoutManager.LayoutParams
                        ? (StaggeredGridLayoutManager.LayoutParams) lp
                        : new StaggeredGridLayoutManager.LayoutParams(lp);
                slp.setFullSpan(true);
                holder.itemView.setLayoutParams(slp);
            }
        }
    }
}

package com.landelia.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landelia.android.R;

import me.jingbin.library.BaseRefreshHeader;

/**
 * ByRecyclerView 的下拉刷新头，样式与 MyHeaderView 相同
 */
public class MyRefreshHeaderView extends LinearLayout implements BaseRefreshHeader {

    private final View mContainer;
    private final TextView mTitleText;
    private final int mMeasuredHeight;
    private int mState = STATE_NORMAL;

    public MyRefreshHeaderView(Context context) {
        this(context, null);
    }

    public MyRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContainer = LayoutInflater.from(context).inflate(R.layout.my_refresh_head, this, false);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mTitleText = mContainer.findViewById(R.id.loadingText);
        mTitleText.setText(MyHeaderView.REFRESH_HEADER_PULLING);
        ImageView loadingImg = mContainer.findViewById(R.id.loadingImg);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(R.mipmap.refresh_anim).apply(options).into(loadingImg);
        mContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mMeasuredHeight = mContainer.getMeasuredHeight();
    }

    @Override
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                if (getVisibleHeight() > mMeasuredHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        // 刷新中只露出刷新头的高度，否则收起
        int destHeight = mState == STATE_REFRESHING ? mMeasuredHeight : 0;
        smoothScrollTo(destHeight);
        return isOnRefresh;
    }

    @Override
    public void refreshComplete() {
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0);
                setState(STATE_NORMAL);
            }
        }, 500);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void setState(int state) {
        if (state == mState) {
            return;
        }
        switch (state) {
            case STATE_NORMAL:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_PULLING);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_RELEASE);
                break;
            case STATE_REFRESHING:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_LOADING);
                smoothScrollTo(mMeasuredHeight);
                break;
            case STATE_DONE:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_FINISH);
                break;
            default:
                break;
        }
        mState = state;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    private void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}

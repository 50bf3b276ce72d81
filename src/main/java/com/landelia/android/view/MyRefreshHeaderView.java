/*
 * Serves as ByRecyclerView's pull-to-refresh header. It inflates my_refresh_head into itself,
 * plays the refresh_anim image through Glide, and swaps its label text as the library reports
 * state changes. The texts are MyHeaderView's constants, so both headers show the same wording.
 */
package com.landelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landelia.android.R;

import me.jingbin.library.BaseRefreshHeader;

/**
 * ByRecyclerView 的下拉刷新头，样式和文字与 MyHeaderView 相同
 */
public class MyRefreshHeaderView extends FrameLayout implements BaseRefreshHeader {

    private final TextView mTitleText;

    public MyRefreshHeaderView(Context context) {
        this(context, null);
    }

    public MyRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout to this FrameLayout, so the returned view
        // is this, which getHeaderView also returns.
        View view = LayoutInflater.from(context).inflate(R.layout.my_refresh_head, this);
        mTitleText = view.findViewById(R.id.loadingText);
        mTitleText.setText(MyHeaderView.REFRESH_HEADER_PULLING);
        ImageView loadingImg = view.findViewById(R.id.loadingImg);
        // RESOURCE keeps the decoded result in Glide's disk cache, so the animation is not decoded
        // again on later loads.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(R.mipmap.refresh_anim).apply(options).into(loadingImg);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_NORMAL:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_PULLING);
                break;
            case STATE_RELEASE_TO_REFRESH:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_RELEASE);
                break;
            case STATE_REFRESHING:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_LOADING);
                break;
            case STATE_DONE:
                mTitleText.setText(MyHeaderView.REFRESH_HEADER_FINISH);
                break;
            // Any other state leaves the current text unchanged.
            default:
                break;
        }
    }
}

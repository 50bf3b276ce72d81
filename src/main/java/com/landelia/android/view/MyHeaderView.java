/*
 * Acts as a SmartRefreshLayout pull-down header that shows a loading image and a status line. The
 * layout drives it: onStateChanged changes the text as the user pulls, passes the release point
 * and starts refreshing. onFinish then shows a success or failure message and asks the layout to
 * wait before the header closes.
 */
package com.landelia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.landelia.android.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;

public class MyHeaderView extends InternalAbstract implements RefreshHeader {

    //下拉刷新
    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    //正在刷新
    public static String REFRESH_HEADER_LOADING = "正在加载...";
    //松开刷新
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";
    //刷新完成
    public static String REFRESH_HEADER_FINISH = "刷新成功";
    //刷新失败
    public static String REFRESH_HEADER_FAILED = "刷新失败";

    private TextView mTitleText;
    private ImageView loadingImg;


    public MyHeaderView(Context context) {
        this(context, null);
    }

    public MyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so inflating into this view and loading the image
     * happen once, however the header is created.
     */
    public MyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.my_refresh_head, this);
        mTitleText = view.findViewById(R.id.loadingText);
        loadingImg = view.findViewById(R.id.loadingImg);
        // RESOURCE keeps the final decoded resource on disk, so later headers can skip decoding
        // refresh_anim again.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(R.mipmap.refresh_anim).apply(options).into(loadingImg);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // None and any state not listed leave the text as it was, so the message set in
            // onFinish stays until the next pull.
            case None:
                break;
            case PullDownToRefresh:
                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
            case Refreshing:
                mTitleText.setText(REFRESH_HEADER_LOADING);
                break;
            case ReleaseToRefresh:
                mTitleText.setText(REFRESH_HEADER_RELEASE);
                break;
        }
    }

    /**
     * 完成刷新
     *
     * @param success true 表示刷新成功
     * @param refreshLayout    RefreshLayout 对象
     * @return 完成刷新需要延迟的时间，如果为0，则不延时
     */
    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        //结束刷新时的操作
        if (success) {
            mTitleText.setText(REFRESH_HEADER_FINISH);
        } else {
            mTitleText.setText(REFRESH_HEADER_FAILED);
        }
        super.onFinish(refreshLayout, success);
        // The default return of super.onFinish is discarded. Returning 500 makes the layout keep
        // the finish text on screen for that many milliseconds before closing.
        return 500;
    }
}

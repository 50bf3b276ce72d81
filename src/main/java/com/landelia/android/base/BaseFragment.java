/*
 * Base fragment built on LazyFragment. It is registered with EventBus from onAttach to onDetach.
 * onViewCreated builds the loading dialog and calls initView. When LazyFragment calls lazyInit, it
 * runs initData and then initClick. MessageEvents are delivered on the main thread to
 * onEventRefreshData, which subclasses override.
 */
package com.landelia.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landelia.android.utils.LogUtils;
import com.landelia.android.view.LazyFragment;
import com.landelia.android.view.LoadingForCommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends LazyFragment {
    protected View view;
    protected LoadingForCommonDialog loadingDialog;
    protected Context context;
    /**
     * True between onAttach and onDetach, so subclasses can check it before using context in
     * callbacks.
     */
    protected boolean isAttach = false;

    /**
     * 在初始化数据之前，以防空回调
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.isAttach = true;

        // Each attach registers and each detach unregisters, so the fragment receives events only
        // while attached.
        EventBus.getDefault().register(this);
        LogUtils.e("fragment:", "onAttach："+getClass().getName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.isAttach = false;
        EventBus.getDefault().unregister(this);
        LogUtils.e("fragment:", "onDetach"+getClass().getName());

    }

    /**
     * 懒加载时初始化数据和点击事件
     */
    @Override
    public void lazyInit() {
        // Data is loaded before click handlers are set.
        initData();
        initClick();
    }

    /**
     * 加载布局后调用
     *
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new loading dialog is built each time the view is created, tied to the hosting
        // activity.
        loadingDialog = new LoadingForCommonDialog(requireActivity());

        loadingDialog.init();
        initView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRefresh(MessageEvent messageEvent) {
        onEventRefreshData(messageEvent);
    }


    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    protected void onEventRefreshData(MessageEvent messageEvent) {
    }

    public void sendEventMessage(MessageEvent messageEvent) {
        EventBus.getDefault().post(messageEvent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Base class for activities. In onCreate it sends the user to StartActivity when AppStatusManager
 * reports -1. Subclasses call init(activity, layout) from their own onCreate: it sets the content
 * view, builds the loading dialog, runs initView, initData and initClick in that order, and then
 * registers with EventBus. MessageEvents arrive on the main thread and go to onEventRefreshData,
 * which subclasses override. The class also ignores requested orientations and pins the font scale
 * to 1.
 */
package com.landelia.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.landelia.android.StartActivity;
import com.landelia.android.utils.AppStatusManager;
import com.landelia.android.utils.LogUtils;
import com.landelia.android.view.LoadingForCommonDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends FragmentActivity {

    public Activity activity;
    public Context context;
    public LoadingForCommonDialog loadingDialog;
    protected LayoutInflater layoutInflater;


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any orientation a caller asks for is replaced with unspecified.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drops the saved fragment state before super.onCreate reads it, so fragments are
            // created fresh rather than restored from the bundle.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // StartActivity itself is exempt, so the redirect cannot loop back onto it.
        if (!(this instanceof StartActivity)) {
            // 应用被回收后重新从启动页进入
            if(AppStatusManager.getInstance().getAppStatus() == -1){
                startActivity(new Intent(this, StartActivity.class));
                finish();
            }
        }
    }

    /**
     * Call this once, after super.onCreate. A second call registers the same subscriber again, and
     * EventBus rejects that with an exception.
     */
    protected void init(Activity activity, @LayoutRes int layoutID) {
        this.activity = activity;
        this.context=activity;
        setContentView(layoutID);
        loadingDialog = new LoadingForCommonDialog(this);

        loadingDialog.init();
        initView();
        initData();
        initClick();

        // Registration pairs with unregister in finish() and in onDestroy().
        EventBus.getDefault().register(this);
    }


    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRefresh(MessageEvent messageEvent) {
        onEventRefreshData(messageEvent);
    }

    public void sendEventMessage(MessageEvent messageEvent) {
        EventBus.getDefault().post(messageEvent);
    }

    protected void onEventRefreshData(MessageEvent messageEvent) {
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume points context at this instance again.
        context = this;
        LogUtils.e("onResume", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("onPause", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e("onStop", "onStop");
    }

    @Override
    public void finish() {
        super.finish();
        // onDestroy checks isRegistered before unregistering, so reaching both finish() and
        // onDestroy does not unregister twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    //固定字体缩放比例为1，不跟随系统字体大小
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration cfg = res.getConfiguration();
            // The configuration is updated only when the scale differs, so after the first
            // correction the later calls just return the resources.
            if (cfg != null && cfg.fontScale != 1f) {
                cfg.fontScale = 1f;
                res.updateConfiguration(cfg, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1f) {
            // Called for its side effect of resetting the font scale before the new configuration
            // is passed on.
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
}

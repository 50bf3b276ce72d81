/*
 * Sets up each app process with crash reporting and the NIM client and its vendor push settings.
 * In the main process it also adds message parsers, push handlers, update checks, data reporting
 * and the video player. The class registers itself for activity lifecycle callbacks and counts
 * started activities to tell when the app comes to the foreground or goes to the background,
 * starting or stopping message, consultation-status and usage-time work on those changes. The
 * latest created, started or resumed activity is held weakly so getTopActivity can return it
 * without keeping it alive. A static block installs global refresh header and footer builders, and
 * CameraX gets its Camera2 config from here.
 */
package com.landelia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;
import androidx.multidex.MultiDexApplication;

import com.landelia.android.activity.consultDiagnose.manager.ConsultDiagnoseStatusManager;
import com.landelia.android.activity.message.manager.APPConnectStatusManager;
import com.landelia.android.activity.message.manager.CustomAttachParser;
import com.landelia.android.activity.message.manager.UnreadMsgManager;
import com.landelia.android.activity.message.push.CustomSystemMessageManager;
import com.landelia.android.activity.message.push.DemoMixPushMessageHandler;
import com.landelia.android.activity.message.push.MyNotificationConfigManager;
import com.landelia.android.base.MessageEvent;
import com.landelia.android.baseHttp.manager.APPConfigManager;
import com.landelia.android.baseHttp.manager.UserTokenManager;
import com.landelia.android.baseHttp.model.UserTokenModel;
import com.landelia.android.reported.AppDataReportedManager;
import com.landelia.android.utils.CoopenManager;
import com.landelia.android.utils.LogUtils;
import com.landelia.android.view.MyHeaderView;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.support.common.ActivityMgr;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.NIMPushClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuexiang.xupdate.XUpdate;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, CameraXConfig.Provider{

    /**
     * Assigned only in mainProgressInit, so getInstances and getContext return it only after
     * onCreate has run in the main process; in any other process it stays null.
     */
    private static MyApplication instances;
    /**
     * Weak so this application never keeps a finished activity from being collected; replaced on
     * each create, start and resume callback and never cleared.
     */
    private WeakReference<Activity> top;
    /**
     * A primitive read once when the class is loaded, so later changes in APPConfigManager are not
     * reflected here.
     */
    public static int pageSize = APPConfigManager.Companion.getPageSize();

    /**
     * Wall-clock milliseconds of the latest move to the foreground; onActivityStopped subtracts it
     * to get the session length.
     */
    private long startTime = 0;

    public static MyApplication getInstances(){
        return instances;
    }

    public static Context getContext(){
        return instances.getApplicationContext();
    }

    static {
        // Runs once at class load, before any SmartRefreshLayout is built, so every layout that
        // sets no header or footer of its own gets these.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                // The primary colors are applied to the layout each time a header is created for
                // it.
                layout.setPrimaryColorsId(R.color.white, android.R.color.black);//全局设置主题颜色
                return new MyHeaderView(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initBugly();
        CustomSystemMessageManager.Companion.setAppStartTime(System.currentTimeMillis());
        // Runs in every process, unlike mainProgressInit; loginInfo may return null, and then the
        // client starts without a logged-in account.
        NIMClient.init(MyApplication.this, loginInfo(), options());
        NIMClient.toggleNotification(true);
        // The handlers, callbacks and managers set up below are registered only in the UI process.
        if (NIMUtil.isMainProcess(this)) {
            // 仅在主进程中初始化
            mainProgressInit();
        }
    }

    private void mainProgressInit() {
        instances = this;
        CoopenManager.Companion.querycoopenad();
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        CustomSystemMessageManager.Companion.register();
        NIMPushClient.registerMixPushMessageHandler(new DemoMixPushMessageHandler());
        ActivityMgr.INST.init(this);
        HeytapPushManager.init(this, true);
        LogUtils.e("MyApplication","start");
        // From here this object receives the callbacks below, with the foreground count starting
        // at zero.
        registerActivityLifecycleCallbacks(this);
        XUpdate.get().init(MyApplication.this);
        APPConnectStatusManager.Companion.onRegister();
        AppDataReportedManager.Companion.init();

        /* 播放器全局配置
         */
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()

                //调试的时候请打开日志，方便排错
                .setLogEnabled(false)
                //设置使用IjkPlayer解码
                .setPlayerFactory(IjkPlayerFactory.create())
                .build());
    }

    private LoginInfo loginInfo(){
        // Credentials are built only when the user is logged in and stored account data exists;
        // every other case falls through to null.
        if (UserTokenManager.Companion.isLogin(MyApplication.this)) {
            UserTokenModel accountMessage = UserTokenManager.Companion.getAccountMessage(MyApplication.this);
            if (accountMessage != null) {
                return new LoginInfo(accountMessage.getUserImAccount(), accountMessage.getUserImToken());
            }
        }
        return null;
    }

    private SDKOptions options() {
        SDKOptions options = new SDKOptions();

        options.preloadAttach = true;

        // Collects the per-vendor push settings that are attached to the options once all are
        // filled in.
        MixPushConfig config = new MixPushConfig();

        // 华为推送配置
        config.hwCertificateName = "huawei-push";
        config.hwAppId = "YOUR_HUAWEI_APP_ID";

        // 小米推送配置
        config.xmAppId = "YOUR_XIAOMI_APP_ID";
        config.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        config.xmCertificateName = "xiaomi-push";

        // vivo推送配置
        config.vivoCertificateName = "vivo-push";

        // oppo推送配置
        config.oppoAppId = "YOUR_OPPO_APP_ID";
        config.oppoAppKey = "YOUR_OPPO_APP_KEY";
        config.oppoAppSercet = "YOUR_OPPO_APP_SECRET";
        config.oppoCertificateName = "oppo-push";

        options.mixPushConfig = config;

        // Notification appearance is loaded by MyNotificationConfigManager using this application
        // context.
        options.statusBarNotificationConfig = new MyNotificationConfigManager().loadStatusBarNotificationConfig(this);

        return options;
    }

    public MyApplication() {
        super();
    }

    /** ----------------------------  ActivityLifecycleCallbacks -----------------------------**/
    private int mFinalCount;
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setTop(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // mFinalCount counts activities started but not yet stopped, so a value of 0 here means
        // the app is coming to the foreground; the work in this block runs once per foreground
        // session, not once per activity.
        if (mFinalCount == 0) {
            MessageEvent event = new MessageEvent("goReception");
            EventBus.getDefault().post(event);
            CustomSystemMessageManager.Companion.setBackground(false);
            ConsultDiagnoseStatusManager.Companion.searchStatus();
            UnreadMsgManager.Companion.register();
            AppDataReportedManager.Companion.statisticsOpenApp();
            //记录使用时长
            startTime = System.currentTimeMillis();
        }
        // Incremented after the check so the test above sees the count from before this activity
        // started.
        mFinalCount++;

        setTop(new WeakReference<>(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setTop(new WeakReference<>(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented first; reaching 0 means no started activity is left and the app has gone to
        // the background, so the registrations made in onActivityStarted are undone.
        mFinalCount--;
        if (mFinalCount == 0) {
            CustomSystemMessageManager.Companion.setBackground(true);
            ConsultDiagnoseStatusManager.Companion.close();
            UnreadMsgManager.Companion.unRegister();
            // The cast applies to the millisecond difference before integer division, so a
            // foreground start at 1,000,000 ms and a stop at 1,025,500 ms gives 25 seconds, with
            // the fraction dropped.
            int intervalTime = (int)(System.currentTimeMillis()-startTime)/1000;
            LogUtils.e("tag","运行时长："+intervalTime);
            // Shorter sessions are only logged; for example 9,999 ms becomes 9 and is not
            // reported.
            if (intervalTime >= 10){
                AppDataReportedManager.Companion.statisticsUseTime(intervalTime);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

    public void setTop(WeakReference<Activity> top) {
        this.top = top;
    }

    /**
     * Returns null when no activity has been recorded yet or the referenced one has already been
     * garbage-collected.
     */
    public Activity getTopActivity() {
        Activity topActivity = null;
        if (top != null) {
            topActivity = top.get();
        }
        return topActivity;
    }

    /**
     * 使用 Camera2 作为 CameraX 的实现
     */
    @NonNull
    @Override
    public CameraXConfig getCameraXConfig() {
      // CameraX calls this through CameraXConfig.Provider to get a Camera2-based default
      // configuration.
      return Camera2Config.defaultConfig();
    }
}

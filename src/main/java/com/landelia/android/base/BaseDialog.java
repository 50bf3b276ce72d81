/*
 * Base class for app dialogs, with a static queue that shows weighted dialogs one at a time.
 * show(0) displays right away and never joins the queue. A nonzero weight adds the dialog to the
 * queue and displays it immediately only when the queue was empty and the version check has
 * completed. When a shown dialog is dismissed, its listener unregisters it from EventBus, calls
 * the subclass hook, removes it from the queue and shows the highest-weight entry left. Subclasses
 * must build `dialog` before it is shown; EventBus registration lasts while it is visible.
 */
package com.landelia.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.landelia.android.upgrade.VersionInitManager;
import com.landelia.android.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseDialog {
    /**
     * An entry leaves in the dismiss listener, or when its turn comes after its activity
     * finished, so it keeps its activity referenced until then.
     */
    private static final ArrayList<BaseDialog> list = new ArrayList<>();
    protected Activity activity;
    protected LayoutInflater layoutInflater;
    protected Dialog dialog = null;
    protected View view = null;
    protected Window dialogWindow = null;
    private Boolean isRegister = false;

    /**
     * 优先级 -- 值越大，越先展示
     */
    private int weight = 0;
    public BaseDialog(Activity activity) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
    }

    /**
     * 初始化按钮点击事件
     */
    protected abstract void initClick();

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * dialog关闭时回调
     */
    protected abstract void onDismissListener();

    /**
     * dialog展示时回调
     */
    protected abstract void onShowListener();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRefresh( MessageEvent messageEvent) {
        onEventRefreshData(messageEvent);
    }
    protected void onEventRefreshData(MessageEvent messageEvent) {
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unRegister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 展示dialog
     *
     * @param baseDialog
     */
    private static void startShow(BaseDialog baseDialog) {
        // A finishing activity or a null dialog skips showing. A queued entry is then dropped, and
        // the next one gets its turn.
        if (!baseDialog.activity.isFinishing() && baseDialog.dialog != null) {
            baseDialog.dialog.setOnDismissListener(dialog -> {
                baseDialog.unRegister();
                baseDialog.isRegister = false;
                baseDialog.onDismissListener();
                list.remove(baseDialog);
                nextDialog();
            });
            LogUtils.e("ceshi","1");
            baseDialog.dialog.show();
            // The flag stops a second EventBus registration if the same instance is shown again
            // before dismissal.
            if (!baseDialog.isRegister) {
                baseDialog.isRegister=true;
                baseDialog.register();
            }
            baseDialog.onShowListener();
        } else if (list.remove(baseDialog)) {
            nextDialog();
        }
    }

    /**
     * Dialog 展示下一个Dialog
     */
    public static void nextDialog() {
        // Picks the highest weight. The comparison is strict, so among equal weights the earliest
        // entry wins. Example: weights [3, 5, 5] pick the first 5.
        if (list.size() > 0) {
            BaseDialog maxBaseDialog = list.get(0);
            for (BaseDialog baseDialog : list) {
                if (maxBaseDialog.weight < baseDialog.weight) {
                    maxBaseDialog = baseDialog;
                }
            }
            startShow(maxBaseDialog);
        }
    }

    public void show(int weight) {
        this.weight = weight;
        if (weight == 0) {
            startShow(this);
        } else {
            if (VersionInitManager.Companion.getCheckCompleteStating()) {
                if (list.size() > 0) {
                    // nextDialog scans the whole list, so the front position matters only for
                    // breaking ties and for later comparisons here.
                    if (weight > list.get(0).weight) {
                        list.add(0, this);
                    } else {
                        list.add(this);
                    }
                } else {
                    list.add(this);
                    // Only an empty queue shows at once. A dialog added to a non-empty queue waits
                    // for the dismissal chain, even when its weight is higher.
                    startShow(this);
                }
            } else {
                // Before the version check completes, entries only collect, and they appear once
                // something calls nextDialog.
                list.add(this);
            }
        }
    }

    public void show() {
        show(0);
    }

    public void dismiss() {
        // When the activity is already destroyed, dialog.dismiss() is not called, so the dismiss
        // listener does not run from here.
        if (dialog != null && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}

/*
 * Logs in to and out of the NetEase NIM messaging service through its AuthService. Login is
 * asynchronous and gives the caller no return value. Success is announced as a "loginImState"
 * MessageEvent with value 0 on the default EventBus. Failures and exceptions only show an error
 * toast.
 */
package com.landelia.android.activity.message;

import com.landelia.android.base.MessageEvent;
import com.landelia.android.utils.ToastManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.greenrobot.eventbus.EventBus;

public class IMManager {

    //登录
    public static void login(String IMAccid, String IMToken) {

        // The account id and token are passed to NIM as they are, with no checks here.
        LoginInfo loginInfo = new LoginInfo(IMAccid, IMToken);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {

                        // Code waiting for the login result must subscribe to this EventBus event,
                        // since login itself returns nothing.
                        EventBus.getDefault().post(new MessageEvent("loginImState", 0));

                    }

                    @Override
                    public void onFailed(int code) {
                        // Codes 302 and 404 get their own toast text, and any other failure code
                        // gets the generic message.
                        if (code == 302 || code == 404) {
                            ToastManager.Companion.imageToastError("登录失败302|404");
                        } else {
                            ToastManager.Companion.imageToastError("登录失败");
                        }

                    }

                    @Override
                    public void onException(Throwable exception) {
                        ToastManager.Companion.imageToastError("登录失败:" + exception.getMessage());
                    }
                };
        // Returns at once, and one of the callback methods runs later when NIM answers.
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);

    }

    /**
     * 注销
     */
    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    public static void status() {

    }

}

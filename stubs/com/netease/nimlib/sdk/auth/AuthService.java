// Stand-in for the IM SDK's AuthService (com.netease.nimlib), which no registry serves in the version the app
// needs: login and logout of the in-process IM. It keeps the logged-in account and its status, and tells
// AuthServiceObserver of each change on the main thread. Logging in loads the user profiles (UserService).
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.uinfo.UserService;

public class AuthService {

    /** The code a login without an account fails with. */
    private static final int NO_ACCOUNT = 404;

    private final Handler main = new Handler(Looper.getMainLooper());
    private StatusCode status = StatusCode.UNLOGIN;
    private String account;

    AuthService() {
    }

    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount())) {
            return callback -> main.post(() -> callback.onFailed(NO_ACCOUNT));
        }
        NIMClient.getService(UserService.class).sync();
        main.post(() -> change(StatusCode.LOGINING, info.getAccount()));
        main.post(() -> change(StatusCode.LOGINED, info.getAccount()));
        return callback -> main.post(() -> callback.onSuccess(info));
    }

    public void logout() {
        main.post(() -> change(StatusCode.UNLOGIN, null));
    }

    /** The login status; the other services of this stand-in read it. */
    public StatusCode getStatus() {
        return status;
    }

    /** The logged-in account, null when none; the other services of this stand-in read it. */
    public String getAccount() {
        return account;
    }

    private void change(StatusCode status, String account) {
        this.status = status;
        this.account = account;
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(status);
    }
}

// Stand-in for the IM SDK's LoginInfo (com.netease.nimlib), which no registry serves in the version the app needs:
// the account and token to log in with.
package com.netease.nimlib.sdk.auth;

public class LoginInfo {

    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }
}

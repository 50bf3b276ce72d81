// Stand-in for the IM SDK's UserService (com.netease.nimlib), which no registry serves in the version the app
// needs: IM user profiles. The in-process IM has no profile server and stores no profiles.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserService {

    UserService() {
    }

    /** The stored profile of the account; none is stored here, so null. */
    public NimUserInfo getUserInfo(String account) {
        return null;
    }

    /** There is no profile server to fetch from. */
    public void fetchUserInfo(List<String> accounts) {
    }
}

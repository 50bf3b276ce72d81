// Stand-in for the IM SDK's NimUserInfo (com.netease.nimlib), which no registry serves in the version the app needs:
// a user's IM profile.
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo {
    String getName();

    String getAvatar();
}

// Stand-in for the IM SDK's NotificationFoldStyle (com.netease.nimlib), which no registry serves in the version the
// app needs: how notifications are grouped.
package com.netease.nimlib.sdk;

public enum NotificationFoldStyle {
    ALL
}

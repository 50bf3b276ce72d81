// Stand-in for the IM SDK's Observer (com.netease.nimlib), which no registry serves in the version the app needs:
// receives the events the app registers for.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}

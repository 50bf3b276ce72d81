// Stand-in for the IM SDK's InvocationFuture (com.netease.nimlib), which no registry serves in the version the app
// needs: a pending result; the callback set here receives it on the main thread.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}

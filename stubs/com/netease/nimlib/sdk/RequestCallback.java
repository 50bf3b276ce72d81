// Stand-in for the IM SDK's RequestCallback (com.netease.nimlib), which no registry serves in the version the app
// needs: the result of an asynchronous call, delivered on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}

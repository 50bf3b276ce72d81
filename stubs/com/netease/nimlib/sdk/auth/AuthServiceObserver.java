// Stand-in for the IM SDK's AuthServiceObserver (com.netease.nimlib), which no registry serves in the version the
// app needs: the observers of the login status, told by AuthService of each change.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuthServiceObserver {

    private final List<Observer<StatusCode>> observers = new CopyOnWriteArrayList<>();

    AuthServiceObserver() {
    }

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    void notifyStatus(StatusCode status) {
        for (Observer<StatusCode> observer : observers) {
            observer.onEvent(status);
        }
    }
}

// Stand-in for the IM SDK's NIMClient (com.netease.nimlib), which no registry serves in the version the app needs:
// the entry point of a small in-process IM for this one device. It hands out the services and starts a session.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class NIMClient {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    private NIMClient() {
    }

    /**
     * Starts a session: the services that hold login state and messages start empty, the observers the app
     * registered stay. With a LoginInfo the account is logged in at once.
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        synchronized (services) {
            services.keySet().retainAll(Arrays.asList(AuthServiceObserver.class, MsgServiceObserve.class));
        }
        if (loginInfo != null) {
            getService(AuthService.class).login(loginInfo);
        }
    }

    /** Nothing arrives from other devices here, so there are no status-bar notifications to switch. */
    public static void toggleNotification(boolean on) {
    }

    /** One instance of each service per session. */
    public static <T> T getService(Class<T> type) {
        synchronized (services) {
            Object service = services.get(type);
            if (service == null) {
                try {
                    Constructor<T> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    service = constructor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("no such service: " + type.getName(), e);
                }
                services.put(type, service);
            }
            return type.cast(service);
        }
    }
}

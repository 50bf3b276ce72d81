// Stand-in for the IM SDK's UserService (com.netease.nimlib), which no registry serves in the version the app
// needs: IM user profiles. The in-process IM keeps the profiles its profile server holds: the backend stand-in's
// /im/users.json (account, name, avatar), at the address of the app's setting landelia.server. They are loaded
// when an account logs in and again on fetchUserInfo; getUserInfo answers from what was loaded.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserService {

    private final Map<String, NimUserInfo> users = new ConcurrentHashMap<>();
    private volatile Thread loading;

    UserService() {
    }

    /** The stored profile of the account, null when the profile server has none (waits for a load under way). */
    public NimUserInfo getUserInfo(String account) {
        Thread load = loading;
        if (load != null) {
            try {
                load.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return account == null ? null : users.get(account);
    }

    /** Loads the profiles from the profile server again, in the background. */
    public void fetchUserInfo(List<String> accounts) {
        sync();
    }

    /** Loads the profiles from the profile server in the background; the stand-in's AuthService calls it on login. */
    public void sync() {
        String server = System.getProperty("landelia.server");
        if (server == null) {
            return;
        }
        Thread load = new Thread(() -> {
            try (InputStream in = new URL("http://" + server + "/im/users.json").openStream()) {
                JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject user = list.getJSONObject(i);
                    String name = user.getString("name");
                    String avatar = user.getString("avatar");
                    users.put(user.getString("account"), new NimUserInfo() {
                        @Override
                        public String getName() {
                            return name;
                        }

                        @Override
                        public String getAvatar() {
                            return avatar;
                        }
                    });
                }
            } catch (Exception e) {
                // no profile server: the accounts keep no profile
            }
        });
        loading = load;
        load.start();
    }
}

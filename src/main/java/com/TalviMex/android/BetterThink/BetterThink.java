package com.TalviMex.android.BetterThink;

import android.app.Application;

import com.TalviMex.android.BetterThink.network.ApiTask;

/**
 * The application: holds the session token and hands out request tasks.
 */
public class BetterThink extends Application {
    // Session token: sent as the request header "token", replaced by the reply's header "token"
    public static String sessionToken = "";
    private static BetterThink instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BetterThink getInstance() {
        return instance;
    }

    // A new task each time: an AsyncTask runs once
    public ApiTask createApiTask() {
        return new ApiTask();
    }

    // Analytics are not collected
    public void logItemEvent(String item) {
    }

    public void trackScreenView(String screenName) {
    }

    /**
     * Points a request at the server named by the system property "betterthink.server"
     * (e.g. http://127.0.0.1:8123), keeping its path and query; unset, the URL stands.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("betterthink.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        return url.trim().replaceFirst("^[a-zA-Z]+://[^/]*", server);
    }
}

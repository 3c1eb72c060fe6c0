// Stand-in for ByteDance AppLog (com.bytedance.applog), an analytics service that is not rebuilt here: it keeps
// the events it is given in memory and answers every A/B config with the default it is asked with.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLog {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private static InitConfig config;
    private static String userUniqueId;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event) {
        events.add(event);
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(event + (params == null ? "" : " " + params));
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }

    public static List<String> getEvents() {
        return events;
    }
}

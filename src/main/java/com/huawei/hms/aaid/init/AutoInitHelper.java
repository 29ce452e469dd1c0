package com.huawei.hms.aaid.init;

import android.content.Context;

// Whether the push token is fetched by itself at start; kept in the app's preferences.
public class AutoInitHelper {
    static final String PREFS = "push_client_self_info";
    static final String KEY_AUTO_INIT = "auto_init";

    public static void setAutoInitEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTO_INIT, enabled).apply();
    }

    public static boolean isAutoInitEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AUTO_INIT, false);
    }
}

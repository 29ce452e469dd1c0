package cn.jiguang.appinfo2;

import android.content.Context;
import android.content.SharedPreferences;

// The server-controlled switch that pauses the connection: on while its expiry lies ahead.
public class RemoteSwitch {
    private static final String PREFS = "cn.jiguang.switch";
    private static volatile boolean enabled;
    private static volatile long expireAt;

    public static void set(Context context, boolean on, long expire) {
        enabled = on;
        expireAt = expire;
        if (context != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("on", on).putLong("expire", expire).apply();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isActive() {
        return enabled && System.currentTimeMillis() < expireAt;
    }

    // Reloads the stored switch.
    public static void requestSwitch(Context context) {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        enabled = sp.getBoolean("on", false);
        expireAt = sp.getLong("expire", 0L);
    }
}

package com.vivo.push.cache;

import android.content.Context;
import android.content.SharedPreferences;

/** The client's push config as stored in the app: push switched on, debug mode. */
public final class ClientConfigManagerImpl {
    private static final String KEY_ENABLE_PUSH = "enable_push";
    private static final String KEY_DEBUG = "debug";
    private final SharedPreferences prefs;

    private ClientConfigManagerImpl(Context context) {
        this.prefs = context.getSharedPreferences("push_client_config", Context.MODE_PRIVATE);
    }

    public static ClientConfigManagerImpl getInstance(Context context) {
        return new ClientConfigManagerImpl(context);
    }

    public final boolean isEnablePush() {
        return this.prefs.getBoolean(KEY_ENABLE_PUSH, true);
    }

    public final boolean isDebug() {
        return this.prefs.getInt(KEY_DEBUG, 0) == 1;
    }

    /** Stores the debug state the push service sent (1 = on) and answers it. */
    public final boolean isDebug(int i) {
        this.prefs.edit().putInt(KEY_DEBUG, i).apply();
        return i == 1;
    }

    public final void clearPush() {
        this.prefs.edit().clear().apply();
    }
}

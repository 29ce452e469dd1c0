/*
 * A singleton store for SDK settings, kept in the app's private preferences file. init must run
 * before any put, because puts made while no file is open are silently dropped; apply writes the
 * change in the background.
 */
package com.vivo.push.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stored settings (a private preferences file of the app). */
public final class PushSettings {
    public static final String KEY_ALIASES = "local_aliases";
    public static final String KEY_TAG = "local_tag";
    private static final PushSettings INSTANCE = new PushSettings();

    private SharedPreferences prefs;

    private PushSettings() {
    }

    public static PushSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again only reopens the same named file.
     */
    public final synchronized void init(Context context) {
        this.prefs = context.getSharedPreferences("push_settings", Context.MODE_PRIVATE);
    }

    public final void putInt(String str, int i) {
        if (this.prefs != null) {
            this.prefs.edit().putInt(str, i).apply();
        }
    }

    public final void putString(String str, String str2) {
        if (this.prefs != null) {
            this.prefs.edit().putString(str, str2).apply();
        }
    }
}

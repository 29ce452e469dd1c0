/*
 * Caches one wrapper per preferences file name and stores every value as text, so a saved 42 reads
 * back as the string "42", whatever type went in.
 */
package com.igexin.base.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.GtcProvider;

import java.util.HashMap;
import java.util.Map;

/** One shared-preferences file by name, holding text values. */
public final class SharedPreferencesManager {
    private static final Map<String, SharedPreferencesManager> managers = new HashMap<String, SharedPreferencesManager>();
    private final SharedPreferences prefs;

    private SharedPreferencesManager(String name) {
        this.prefs = GtcProvider.context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads asking for the same name share one wrapper. The first call
     * for a name needs GtcProvider.context() to return a context.
     */
    public static synchronized SharedPreferencesManager get(String name) {
        SharedPreferencesManager manager = managers.get(name);
        if (manager == null) {
            manager = new SharedPreferencesManager(name);
            managers.put(name, manager);
        }
        return manager;
    }

    public Object getParam(String key, Object defaultValue) {
        return prefs.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public void saveParam(String key, Object value) {
        // apply updates memory at once and writes to disk in the background; a null value removes
        // the key.
        prefs.edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }
}

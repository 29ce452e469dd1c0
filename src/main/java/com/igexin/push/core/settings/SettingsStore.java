package com.igexin.push.core.settings;

import com.igexin.push.core.PushGlobals;
import com.igexin.push.util.PreferenceStore;

/** Settings kept in the app's preferences. */
public final class SettingsStore {
    private static final SettingsStore instance = new SettingsStore();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    public void save(String key, String value) {
        PreferenceStore.put(PushGlobals.context, key, value);
    }
}

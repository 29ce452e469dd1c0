package com.huawei.hms.framework.network.grs.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's shared preferences file of the given name.
 */
public class KeyValueStore {
    private final SharedPreferences preferences;

    public KeyValueStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}

/*
 * Keeps small values in one private shared-preferences file. put picks the typed setter from the
 * value's runtime class, and get picks the typed getter from the default's class, so a read must
 * pass a default of the type the value was written with. The instance methods fill in the context
 * from the push globals.
 */
package com.igexin.push.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.push.core.PushGlobals;

/** Small values kept in the app's shared preferences. */
public final class PreferenceStore {
    private static final String FILE = "push_prefs";

    private static final PreferenceStore instance = new PreferenceStore();

    private PreferenceStore() {
    }

    /** The store of the app the push part runs in. */
    public static PreferenceStore getInstance() {
        return instance;
    }

    private static Context context() {
        // Prefers context and falls back to appContext.
        return PushGlobals.context != null ? PushGlobals.context : PushGlobals.appContext;
    }

    public void put(String key, Object value) {
        put(context(), key, value);
    }

    /** The long kept under key; the first of defaults (or 0) when none is kept. */
    public long getLong(String key, long... defaults) {
        // The default is boxed as a Long, so get reads it with getLong. With no defaults given, 0
        // is used.
        return (Long) get(context(), key, defaults.length > 0 ? defaults[0] : 0L);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, including null, is stored as its String.valueOf text, so null
            // becomes the text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but the in-memory value is updated at once, so
        // an immediate get already sees it.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        // A default that is not a Boolean, Integer or Long must be a String or null, or this cast
        // throws.
        return prefs.getString(key, (String) defaultValue);
    }
}

package cn.jiguang.commons.config;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;

/** This part's settings file; the put*2 forms write at once (commit), the others in the background. */
public final class PrefsStore {
    private static final PrefsStore INSTANCE = new PrefsStore();

    public static PrefsStore getInstance() {
        return INSTANCE;
    }

    // The platform keeps one instance a file name, so it is asked for on each use
    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(
                "cn.jiguang.commons" + XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean putInt2(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean putLong2(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean putString2(String key, String value) {
        return prefs().edit().putString(key, value).commit();
    }

    public boolean remove2(String key) {
        return prefs().edit().remove(key).commit();
    }
}

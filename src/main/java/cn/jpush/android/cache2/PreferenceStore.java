/*
 * Stores one long and one string in a private SharedPreferences file, each under its own fixed
 * key. Every accessor goes through getPrefs, which opens the file on first use and reuses it
 * after. Writes use apply(), so they reach the in-memory copy at once and are written to disk
 * later.
 */
package cn.jpush.android.cache2;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;

public class PreferenceStore {


    /**
     * Cached on the first getPrefs call and shared by all four accessors for the life of the
     * process.
     */
    private static SharedPreferences prefs;

    /**
     * Returns -1 when no value has been stored yet.
     */
    public static long getLong(Context context) {
        return getPrefs(context).getLong(XorStringCodec._se_v1("").intern(), -1L);
    }

    public static void setLong(Context context, long value) {
        getPrefs(context).edit().putLong(XorStringCodec._se_v1("").intern(), value).apply();
    }

    public static void setString(Context context, String value) {
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), value).apply();
    }

    /**
     * Returns an empty string when no value has been stored yet.
     */
    public static String getString(Context context) {
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(), "");
    }

    /**
     * Opens the file from the application context, so the cached instance never keeps an Activity
     * or other short-lived context alive; mode 0 makes the file private to the app.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(XorStringCodec._se_v1("").intern(), 0);
        }
        return prefs;
    }

}

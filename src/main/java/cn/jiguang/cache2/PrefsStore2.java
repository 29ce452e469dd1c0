/*
 * Persists a few int, long and boolean values in Android SharedPreferences through static setters
 * and getters, each of which gets the store from getPrefs. getPrefs opens the preferences file
 * once, under a class-wide lock, and caches it in a static field. It picks the file by whether the
 * current process is the app's main process. Writes use apply, so they are queued and return
 * before reaching disk.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppUtils;

public class PrefsStore2 {
    /**
     * Cached store shared by every accessor. The first getPrefs call sets it and it is never
     * replaced, so a later call with another context or process name still gets the first file.
     */
    private static SharedPreferences sharedPrefs;


    public static void setIntValue(Context context, final int value) {
        final SharedPreferences prefs = getPrefs(context);

        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // in this process right after sees the new value.
        prefs.edit()
                .putInt(XorStringCodec.xorTransform("").intern(), value)
                .apply();
    }

    public static void setLongValue(Context context, final long value) {
        final SharedPreferences prefs = getPrefs(context);

        prefs.edit()
                .putLong(XorStringCodec.xorTransform("").intern(), value)
                .apply();
    }

    public static void setBooleanValue(Context context, final boolean value) {
        final SharedPreferences prefs = getPrefs(context);

        prefs.edit()
                .putBoolean(XorStringCodec.xorTransform("").intern(), value)
                .apply();
    }

    public static boolean getBooleanValue(Context context) {

        final SharedPreferences prefs = getPrefs(context);

        // A key that has never been written reads as false.
        return prefs
                .getBoolean(XorStringCodec.xorTransform("").intern(), false);
    }


    public static long getLongValue(Context context) {
        final SharedPreferences prefs = getPrefs(context);

        // A key that has never been written reads as 0L.
        return prefs
                .getLong(XorStringCodec.xorTransform("").intern(), 0L);
    }


    public static void setIntSetting(Context context, int i) {
        final SharedPreferences prefs = getPrefs(context);

        prefs.edit()
                .putInt(XorStringCodec.xorTransform("").intern(), i)
                .apply();
    }

    public static void setBooleanSetting(Context context, boolean value) {
        final SharedPreferences prefs = getPrefs(context);

        prefs.edit()
                .putBoolean(XorStringCodec.xorTransform("").intern(), value)
                .apply();
    }

    public static int getIntValue(Context context) {
        final SharedPreferences prefs = getPrefs(context);

        // A key that has never been written reads as 0.
        return prefs
                .getInt(XorStringCodec.xorTransform("").intern(), 0);
    }

    public static boolean getBooleanSetting(Context context) {
        final SharedPreferences prefs = getPrefs(context);

        return prefs
                .getBoolean(XorStringCodec.xorTransform("").intern(), false);
    }

    public static int getIntSetting(Context context) {
        final SharedPreferences prefs = getPrefs(context);

        // Unlike getIntValue, a key that has never been written reads as 2 here, not 0.
        return prefs
                .getInt(XorStringCodec.xorTransform("").intern(), 2);
    }

    private static SharedPreferences getPrefs(Context c) {
        final String basename = XorStringCodec.xorTransform("").intern();
        final String ERR_0 = XorStringCodec.xorTransform("").intern();

        // Locking on the class makes the null check and the assignment atomic, so concurrent first
        // calls open just one store.
        synchronized (PrefsStore2.class) {
            try {
                String processname = AppUtils.getProcessName(c);
                // Secondary processes get their own preferences file, named by the process suffix
                if (!TextUtils.isEmpty(processname) && !TextUtils.equals(processname, c.getPackageName())) {
                    // Takes the piece after the separator match. If the process name has no
                    // separator, index 1 throws and the catch below falls back to the default
                    // file.
                    String temp = processname.split(XorStringCodec.xorTransform("").intern())[1];
                    // Only the first call assigns; after that the cached store is returned
                    // unchanged.
                    if (sharedPrefs == null) {
                        sharedPrefs = c.getSharedPreferences(basename + temp, Context.MODE_PRIVATE);
                    }
                } else {
                    if (sharedPrefs == null) {
                        sharedPrefs = c.getSharedPreferences(XorStringCodec.xorTransform("").intern(), Context.MODE_PRIVATE);
                    }
                }
            } catch (Throwable e) {
                // Any failure here, such as a process name without the separator, is logged and
                // falls back to the default file, so the caller still gets a store.
                Logger2.warn(XorStringCodec.xorTransform("").intern(), ERR_0 + e.getMessage());
                if (sharedPrefs == null) {
                    sharedPrefs = c.getSharedPreferences(XorStringCodec.xorTransform("").intern(), Context.MODE_PRIVATE);
                }
            }
            return sharedPrefs;
        }
    }
}

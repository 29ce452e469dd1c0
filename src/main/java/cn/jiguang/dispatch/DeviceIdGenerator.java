/*
 * Hands out a small persisted number that moves forward on every call, kept in a private
 * SharedPreferences file opened lazily. The first call seeds it from SecureRandom; each later call
 * reads the stored value, steps it with nextValue and writes it back.
 */
package cn.jiguang.dispatch;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;

import java.security.SecureRandom;

public class DeviceIdGenerator {
    private static SharedPreferences prefs;

    // Steps to the next odd value, wrapped below Short.MAX_VALUE.
    private static long nextValue(long src) {
        // Example: 4 gives 5, 5 gives 7, and 32765 gives 32767 % 32767 = 0, which the next call
        // turns into 1.
        return (src + (src % 2 == 0 ? 1 : 2)) % Short.MAX_VALUE;
    }

    private static long advanceStoredValue(Context context, long defaultValue) {
        String key = XorStringCodec._se_v1("").intern();
        SharedPreferences prefs = getPrefs(context);
        long value = prefs.getLong(key, defaultValue);
        // A match with defaultValue means nothing is stored yet, and the caller seeds it.
        if (value == defaultValue) {
            return value;
        } else {
            long newValue = nextValue(value);
            getPrefs(context).edit().putLong(key, newValue).apply();
            return newValue;
        }
    }

    public static void init(Context context) {
        prefs = context
                .getSharedPreferences(XorStringCodec._se_v1("").intern(), 0);
    }

    /**
     * Synchronized so that concurrent callers cannot read the same stored value before it is
     * advanced.
     */
    public static synchronized long getOrCreateId(Context context) {
        String key = XorStringCodec._se_v1("").intern();
        long id = advanceStoredValue(context, -1);

        if (id == -1) {
            id = nextValue(Math.abs(new SecureRandom().nextInt(Short.MAX_VALUE)));
            getPrefs(context).edit().putLong(key, id).apply();
        }
        return id;
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            init(context);
        }
        return prefs;
    }
}

/*
 * Reads and writes long values in private SharedPreferences files named per call. Each call to
 * of() builds a fresh wrapper around the context, so only the preferences hold state.
 */
package com.xiaomi.push;

import android.content.Context;

/** Stored numbers (times of the last uploads) in private preferences files. */
public final class UploadTimes {
    private final Context context;

    private UploadTimes(Context context) {
        this.context = context;
    }

    public static UploadTimes of(Context context) {
        return new UploadTimes(context);
    }

    public final long get(String name, String key) {
        // A key that was never written reads as 0.
        return this.context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public final void put(String name, String key, long value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after this sees the new value.
        this.context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}

package com.xiaomi.push;

import android.content.Context;

/** Stored numbers (times of the last uploads) in private preferences files. */
public final class at {
    private final Context context;

    private at(Context context) {
        this.context = context;
    }

    public static at a(Context context) {
        return new at(context);
    }

    public final long a(String name, String key) {
        return this.context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public final void a(String name, String key, long value) {
        this.context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}

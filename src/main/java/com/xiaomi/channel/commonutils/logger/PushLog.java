/*
 * Thin wrappers over android.util.Log, all under one tag, at debug, info and error levels.
 */
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

/** The stats part's log. */
public final class PushLog {
    private static final String TAG = "PushLog";

    private PushLog() {
    }

    public static void d(String msg) {
        // String.valueOf keeps a null message from reaching Log; it is logged as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(Throwable th) {
        Log.e(TAG, "", th);
    }

    public static void log(String msg, Throwable th) {
        Log.e(TAG, String.valueOf(msg), th);
    }
}

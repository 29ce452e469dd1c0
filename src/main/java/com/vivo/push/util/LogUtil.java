/*
 * A thin wrapper over android.util.Log. The tag-based methods always log, while the context-based
 * ones log only after setDebug(true) and use the app's package name as the tag.
 */
package com.vivo.push.util;

import android.content.Context;
import android.util.Log;

/** The SDK's log; the context forms also name the app the line is about. */
public final class LogUtil {
    /**
     * volatile, so a setDebug call on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean debug;

    private LogUtil() {
    }

    public static void setDebug(boolean z) {
        debug = z;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable th) {
        Log.e(tag, String.valueOf(msg), th);
    }

    public static void infoWithContext(Context context, String msg) {
        // The flag is checked on each call, so turning debug on or off takes effect at once.
        if (debug) {
            Log.i(context.getPackageName(), String.valueOf(msg));
        }
    }

    public static void errorWithContext(Context context, String msg) {
        if (debug) {
            Log.e(context.getPackageName(), String.valueOf(msg));
        }
    }

    public static void verboseWithContext(Context context, String msg) {
        if (debug) {
            Log.v(context.getPackageName(), String.valueOf(msg));
        }
    }
}

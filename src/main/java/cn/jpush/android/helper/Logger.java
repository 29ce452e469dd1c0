/*
 * Writes Android log lines under a prefixed tag; every entry point funnels into one private method
 * that decides whether to print and appends any stack trace.
 */
package cn.jpush.android.helper;

import android.util.Log;

import cn.jiguang.internal.JConstants;

// Log of this part. The plain forms (d, i, v, w, e) print only in debug mode; the doubled and
// k-forms (dd, ii, ww, ee, kd, ki, kw, ke) print at their level always.
public class Logger {
    private static final String PREFIX = "Push-";

    /**
     * Skips only when the call is not an always-form, debug mode is off and the level is below
     * WARN, so v, d and i are silenced outside debug mode while w and e still print; e.g. d("x",
     * "y") with debug off returns early, while w("x", "y") prints under the tag "Push-x".
     */
    private static void log(int level, boolean always, String tag, String msg, Throwable t) {
        if (!always && !JConstants.DEBUG_MODE && level < Log.WARN) {
            return;
        }
        try {
            // A null message prints as an empty line, or as just the trace when a throwable is
            // given.
            String text = msg == null ? "" : msg;
            if (t != null) {
                text = text + '\n' + Log.getStackTraceString(t);
            }
            // Any failure while printing is swallowed, so logging never throws into the caller.
            Log.println(level, PREFIX + tag, text);
        } catch (Throwable ignored) {
        }
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, false, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, false, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, false, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, false, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, false, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable t) {
        log(Log.WARN, false, tag, msg, t);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, false, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, false, tag, msg, t);
    }

    public static void dd(String tag, String msg) {
        log(Log.DEBUG, true, tag, msg, null);
    }

    public static void ii(String tag, String msg) {
        log(Log.INFO, true, tag, msg, null);
    }

    public static void ww(String tag, String msg) {
        log(Log.WARN, true, tag, msg, null);
    }

    public static void ww(String tag, String msg, Throwable t) {
        log(Log.WARN, true, tag, msg, t);
    }

    public static void ee(String tag, String msg) {
        log(Log.ERROR, true, tag, msg, null);
    }

    public static void ee(String tag, String msg, Throwable t) {
        log(Log.ERROR, true, tag, msg, t);
    }

    /**
     * The k-forms behave exactly like the doubled forms at the same level.
     */
    public static void kd(String tag, String msg) {
        log(Log.DEBUG, true, tag, msg, null);
    }

    public static void ki(String tag, String msg) {
        log(Log.INFO, true, tag, msg, null);
    }

    public static void kw(String tag, String msg) {
        log(Log.WARN, true, tag, msg, null);
    }

    public static void ke(String tag, String msg) {
        log(Log.ERROR, true, tag, msg, null);
    }

    public static void ke(String tag, String msg, Throwable t) {
        log(Log.ERROR, true, tag, msg, t);
    }
}

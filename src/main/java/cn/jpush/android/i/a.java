/*
 * Writes one line to the Android log after three severity filters. With the runtime disabled only
 * warnings and errors pass, compact calls pass only at error level, and anything below debug is
 * dropped. The log tag is a fixed prefix plus the given tag, and the text joins a prefix, the
 * message, a separator and the extra string. Any throwable raised while logging is caught and
 * dropped, so the caller never sees it.
 */
package cn.jpush.android.i;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.core.PushRuntime;

public final class a {
    // Severity values follow the android.util.Log priorities (2 = VERBOSE ... 6 = ERROR)
    public static void a(String tag, String message, boolean forceCompact, int severity, String extra) {
        try {
            if (!PushRuntime.enabled && severity < Log.WARN) {
                return;
            }
            // For example, forceCompact with severity 5 (WARN) returns here even when the runtime
            // is enabled.
            if (forceCompact && severity < Log.ERROR) {
                return;
            }
            if (severity < Log.DEBUG) {
                return;
            }
            String separator = XorStringCodec._se_v1("").intern();
            String messagePrefix = XorStringCodec._se_v1("").intern();
            String tagPrefix = XorStringCodec._se_v1("").intern();
            switch (severity) {
                case Log.VERBOSE:
                    Log.v(tagPrefix + tag, messagePrefix + message + separator + extra);
                    return;
                case Log.DEBUG:
                    Log.d(tagPrefix + tag, messagePrefix + message + separator + extra);
                    return;
                case Log.INFO:
                    Log.i(tagPrefix + tag, messagePrefix + message + separator + extra);
                    return;
                case Log.WARN:
                    Log.w(tagPrefix + tag, messagePrefix + message + separator + extra);
                    return;
                case Log.ERROR:
                    Log.e(tagPrefix + tag, messagePrefix + message + separator + extra);
                    return;
                default:
                    return;
            }
        } catch (Throwable th) {
        }
    }
}

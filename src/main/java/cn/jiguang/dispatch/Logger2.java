/*
 * Funnels every log call into JCoreManager.onEvent with event code 18, passing the tag, the
 * message, a numeric level and a shouldUpload flag. No Throwable is ever passed.
 */
package cn.jiguang.dispatch;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;

public class Logger2 {

    private static void logEvent(int level, boolean shouldUpload,
            String tag, String logMessage, Throwable tr) {
        JCoreManager.onEvent(null, XorStringCodec._se_v1("").intern(), 18, tag, null,
                level, shouldUpload, logMessage, tr);
    }

    public static void verbose(String tag, String msg) {
        logEvent(2, true, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        logEvent(3, true, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        logEvent(5, true, tag, msg, null);
    }

    /**
     * Uses the same level as warn but passes shouldUpload as false; errorLocal relates to error in
     * the same way.
     */
    public static void warnLocal(String tag, String msg) {
        logEvent(5, false, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        logEvent(6, true, tag, msg, null);
    }

    public static void errorLocal(String tag, String msg) {
        logEvent(6, false, tag, msg, null);
    }
}

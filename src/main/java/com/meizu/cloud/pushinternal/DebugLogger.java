/*
 * Static logging facade: each level method passes its tag and message unchanged to the LogManager
 * singleton, so callers never need an instance.
 */
package com.meizu.cloud.pushinternal;

import com.meizu.cloud.pushsdk.log.LogManager;

public class DebugLogger {

    public static void i(String tag, String message) {
        LogManager.getInstance().logInfo(tag, message);
    }

    public static void d(String tag, String message) {
        LogManager.getInstance().logDebug(tag, message);
    }

    public static void w(String tag, String message) {
        LogManager.getInstance().logWarn(tag, message);
    }

    public static void e(String tag, String message) {
        LogManager.getInstance().logError(tag, message);
    }

    /**
     * This overload sends the Throwable to logThrowable, not to logError.
     */
    public static void e(String tag, String message, Throwable throwable) {
        LogManager.getInstance().logThrowable(tag, message, throwable);
    }
}

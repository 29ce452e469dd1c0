package com.huawei.hms.support.log;

import android.util.Log;

import com.huawei.hms.base.log.LogAdaptor;

/**
 * Log entry of the push kit and update classes, printed through the base logger.
 */
public class HMSLog {
    private static final LogAdaptor LOGGER = new LogAdaptor();

    public static void i(String tag, String msg) {
        LOGGER.println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        LOGGER.println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        LOGGER.println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        LOGGER.println(Log.ERROR, tag, msg, throwable);
    }
}

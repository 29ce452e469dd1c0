/*
 * Thin wrapper over the platform log that maps each method to a level: log to info, warn to
 * warning, and both error forms and logException to error.
 */
package com.huawei.appgallery.serviceverifykit.cert.log;

import android.util.Log;

/**
 * Log of the service verification (one instance, known by two names).
 */
public class Logger2 {
    public static final Logger2 INSTANCE = new Logger2();

    public static final Logger2 logger = INSTANCE;

    public void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void logException(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}

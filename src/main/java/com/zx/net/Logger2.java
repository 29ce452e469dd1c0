/*
 * Static helpers that send info, warning and error messages to the Android log under the shared
 * tag ZxNet.
 */
package com.zx.net;

import android.util.Log;

public class Logger2 {
    public static final String TAG = "ZxNet";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(Throwable e) {
        // String.valueOf turns a null exception message into the text "null", and the Throwable is
        // passed along so its stack trace is logged.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}

/*
 * Debug and error log helpers that reuse Logger2's tag, so their output appears under the same
 * tag.
 */
package com.zx.net;

import android.util.Log;

public class Logger4 {
    public static void debug(String msg) {
        Log.d(Logger2.TAG, msg);
    }

    public static void error(String msg) {
        Log.e(Logger2.TAG, String.valueOf(msg));
    }
}

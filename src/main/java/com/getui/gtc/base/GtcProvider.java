/*
 * Keeps one process-wide context in a volatile field, so every thread sees the latest value set.
 * It stays null until setContext first receives a non-null context.
 */
package com.getui.gtc.base;

import android.content.Context;
import android.os.Environment;

/**
 * Holds the application context that the rest of the library reads.
 */
public final class GtcProvider {
    private static volatile Context context;

    private GtcProvider() {
    }

    public static Context context() {
        return context;
    }

    public static void setContext(Context ctx) {
        if (ctx != null) {
            // Prefers the application context; null input leaves the stored one unchanged.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

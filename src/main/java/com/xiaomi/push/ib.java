package com.xiaomi.push;

import android.os.Build;

/** Facts about the device build. */
public final class ib {
    private ib() {
    }

    /** Whether this is a development (not a user) build of the system. */
    public static boolean a() {
        return !"user".equals(Build.TYPE);
    }

    /** The device's model name, sent with each report. */
    public static String c() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}

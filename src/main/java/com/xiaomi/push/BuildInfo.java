package com.xiaomi.push;

import android.os.Build;

/** Facts about the device build. */
public final class BuildInfo {
    private BuildInfo() {
    }

    /** Whether this is a development (not a user) build of the system. */
    public static boolean isDevelopmentBuild() {
        return !"user".equals(Build.TYPE);
    }

    /** The device's model name, sent with each report. */
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}

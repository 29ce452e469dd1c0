package com.igexin.push.config;

/** Fixed settings of the push part and the log switch. */
public final class PushConfig {
    public static final String LOG_TAG = "";
    public static final String prefix = "";
    public static final String logTag = "";
    /** How often a kept message is sent before it is dropped. */
    public static int maxRetryCount = 3;
    public static boolean logEnabled;

    private PushConfig() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}

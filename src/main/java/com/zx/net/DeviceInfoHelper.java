package com.zx.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoHelper {
    /** Values that are no real answer: the caller falls back to its own id. */
    public static final Map<String, Boolean> skipKeys = new ConcurrentHashMap<>();

    static {
        skipKeys.put("", Boolean.TRUE);
    }

    /** Reads a system property of the device ("" when it is not set). */
    public static String resolveName(String name) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, name, "");
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}

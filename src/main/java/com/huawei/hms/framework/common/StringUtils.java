package com.huawei.hms.framework.common;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    /**
     * Masks the digits of a message (addresses, ports, ids) before it is logged or reported.
     */
    public static String anonymizeMessage(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }
        return message.replaceAll("[0-9]", "*");
    }

    public static String byte2Str(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

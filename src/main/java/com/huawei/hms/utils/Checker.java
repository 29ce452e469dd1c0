/*
 * Two null guards: checkNonNull throws NullPointerException, while assertNonNull throws
 * IllegalStateException and otherwise returns the value for inline use.
 */
package com.huawei.hms.utils;

public class Checker {

    public static void checkNonNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static <T> T assertNonNull(T value, String message) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
        return value;
    }
}

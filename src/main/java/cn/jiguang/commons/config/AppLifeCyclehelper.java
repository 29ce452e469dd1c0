/*
 * Closes a resource that may be null and swallows any Throwable, so cleanup code using it never
 * throws.
 */
package cn.jiguang.commons.config;

import java.io.Closeable;

public final class AppLifeCyclehelper {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}

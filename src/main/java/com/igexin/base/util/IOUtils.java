/*
 * Closes a stream if there is one and ignores any exception the close throws.
 */
package com.igexin.base.util;

import java.io.Closeable;

/** Stream helpers. */
public final class IOUtils {
    private IOUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}

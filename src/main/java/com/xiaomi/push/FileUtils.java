/*
 * File helpers: one closes a stream and ignores its IOException, and one creates a file together
 * with any missing parent folders.
 */
package com.xiaomi.push;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class FileUtils {
    private FileUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Makes the file (and its folder) if it is not there. */
    public static void ensureFile(File file) throws IOException {
        if (file.exists()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is not checked; if the folder could not be made, createNewFile
            // below throws IOException.
            parent.mkdirs();
        }
        file.createNewFile();
    }
}

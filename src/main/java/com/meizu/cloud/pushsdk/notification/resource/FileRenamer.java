/*
 * Replaces the file at one path with the file at another.
 */
package com.meizu.cloud.pushsdk.notification.resource;

import java.io.File;

public class FileRenamer {
    private final String from;
    private final String to;

    public FileRenamer(String from, String to) {
        this.from = from;
        this.to = to;
    }

    /**
     * Keeps the old target as to.bak until the move succeeds, then deletes the backup; if the move
     * fails, the backup is renamed back. Returns false when the old target cannot be set aside or
     * the move fails.
     */
    public boolean rename() {
        File target = new File(to);
        File backup = new File(to + ".bak");
        boolean hadTarget = target.exists();
        // A leftover .bak is deleted first, because renameTo onto an existing file can fail.
        if (hadTarget && ((backup.exists() && !backup.delete()) || !target.renameTo(backup))) {
            return false;
        }
        if (new File(from).renameTo(target)) {
            if (hadTarget) {
                backup.delete();
            }
            return true;
        }
        if (hadTarget) {
            backup.renameTo(target);
        }
        return false;
    }
}

package com.meizu.cloud.pushsdk.notification.resource;

import java.io.File;

public class FileRenamer {
    private final String from;
    private final String to;

    public FileRenamer(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public boolean rename() {
        File target = new File(to);
        if (target.exists() && !target.delete()) {
            return false;
        }
        return new File(from).renameTo(target);
    }
}

package com.huawei.hms.availableupdate;

import java.io.File;

/**
 * Told the status of an update download (StatusMessages codes) and its progress.
 */
public interface g {
    void a(int status, int progress, int totalSize, File targetFile);

    void a(int status, UpdatePackageInfo info);
}

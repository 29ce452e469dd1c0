package com.huawei.hms.availableupdate;

import java.io.File;

/**
 * Told the status of an update download (StatusMessages codes) and its progress.
 */
public interface UpdateCallback {
    void onDownloadStatus(int status, int progress, int totalSize, File targetFile);

    void onPackageStatus(int status, UpdatePackageInfo info);
}

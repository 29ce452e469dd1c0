package com.huawei.hms.availableupdate;

/**
 * Downloads an update package.
 */
public interface UpdateDownloader {
    // Cancels the download under way
    void cancel();

    // Downloads the package described by the info, telling the listener
    void downloadPackage(UpdateCallback listener, UpdatePackageInfo info);
}

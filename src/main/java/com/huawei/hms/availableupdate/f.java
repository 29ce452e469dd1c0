package com.huawei.hms.availableupdate;

/**
 * Downloads an update package.
 */
public interface f {
    // Cancels the download under way
    void a();

    // Downloads the package described by the info, telling the listener
    void a(UpdateCallback listener, UpdatePackageInfo info);
}

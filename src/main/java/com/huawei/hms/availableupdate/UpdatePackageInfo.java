package com.huawei.hms.availableupdate;

import android.text.TextUtils;

/**
 * An update package: its name, download URL, size and SHA-256 hash.
 */
public class UpdatePackageInfo {
    public final String packageName;
    public final String url;
    public final int size;
    public final String hash;

    public UpdatePackageInfo(String packageName, String url, int size, String hash) {
        this.packageName = packageName;
        this.url = url;
        this.size = size;
        this.hash = hash;
    }

    // True when the package can be downloaded: name, URL, size and hash given
    public boolean isComplete() {
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(url) && size > 0 && !TextUtils.isEmpty(hash);
    }
}

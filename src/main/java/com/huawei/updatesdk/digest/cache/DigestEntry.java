package com.huawei.updatesdk.digest.cache;

/**
 * The digest of an installed package's file, with the version it was computed for.
 */
public class DigestEntry {
    private String digest;
    private long lastUpdateTime;
    private int versionCode;

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}

package com.huawei.hms.framework.network.grs.g.l;

import java.util.List;

/**
 * The lookup servers: their URLs, the path of the primary and of the backup request and the
 * time allowed for a whole lookup in seconds.
 */
public class ServerConfig {
    private List<String> serverUrls;
    private String backupPath;
    private String primaryPathFormat;
    private int timeoutSeconds = 10;

    public List<String> getServerUrls() {
        return serverUrls;
    }

    public void setServerUrls(List<String> urls) {
        this.serverUrls = urls;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public String getPrimaryPathFormat() {
        return primaryPathFormat;
    }

    public void setPrimaryPathFormat(String primaryPathFormat) {
        this.primaryPathFormat = primaryPathFormat;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }
}

package com.huawei.updatesdk.framework.app.http.request;

/**
 * The address of the update server that requests are posted to.
 */
public final class ServerConfig {
    private static volatile String serverUrl;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}

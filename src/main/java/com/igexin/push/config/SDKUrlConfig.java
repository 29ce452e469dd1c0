/*
 * Works out which server address to use. getConnectAddress prefers PushGlobals.currentServer, then
 * the first entry of the default list, and otherwise returns an empty string. The list, the
 * config-list URLs and the service URLs are static state shared by every caller.
 */
package com.igexin.push.config;

import com.igexin.push.core.PushGlobals;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers the push part talks to. Their built-in addresses are blanked; the connect
 * address is the server the client has switched to (PushGlobals.currentServer).
 */
public final class SDKUrlConfig {
    /**
     * getDefaultXfrList returns this list itself, so anything a caller adds changes what
     * getConnectAddress and hasMultipleXfr return.
     */
    private static final List<String> defaultXfrList = new ArrayList<String>();
    private static String[] idcConfigUrl;
    private static String configServiceUrl = "";
    private static String biUploadServiceUrl = "";

    private SDKUrlConfig() {
    }

    public static String getConnectAddress() {
        if (PushGlobals.currentServer != null) {
            return PushGlobals.currentServer;
        }
        // With no current server, one entry gives that entry and an empty list gives "".
        return defaultXfrList.isEmpty() ? "" : defaultXfrList.get(0);
    }

    public static List<String> getDefaultXfrList() {
        return defaultXfrList;
    }

    /**
     * True only when the list has two or more entries.
     */
    public static boolean hasMultipleXfr() {
        return defaultXfrList.size() > 1;
    }

    /**
     * This writes to PushGlobals, not to this class.
     */
    public static void setLocation(String location) {
        PushGlobals.location = location;
    }

    public static String[] getIdcConfigUrl() {
        return idcConfigUrl;
    }

    /**
     * The caller's array is kept as given. getIdcConfigUrl returns that same array, and null until
     * it is set.
     */
    public static void setIdcConfigUrl(String[] urls) {
        idcConfigUrl = urls;
    }

    public static String getConfigServiceUrl() {
        return configServiceUrl;
    }

    public static String getBiUploadServiceUrl() {
        return biUploadServiceUrl;
    }
}

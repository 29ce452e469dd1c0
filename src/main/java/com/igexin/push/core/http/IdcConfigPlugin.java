/*
 * Fetches a configuration over HTTP, stores and applies it, and then stores and installs the IDC
 * server list passed at construction. The list lives in a static field, so each new instance
 * replaces it for all instances and onResponse uses whichever list was set last. A shared
 * timestamp in PushServiceManager records the outcome: 0 after a successful apply, the current
 * time after any error.
 */
package com.igexin.push.core.http;

import apkmanager.stringen.v1.XorStringCodec;

public final class IdcConfigPlugin extends com.igexin.push.f.http.HttpTask {
    public static final String TAG = "GetIDCConfigHttpPlugin";

    public static org.json.JSONArray idcConfig;

    public IdcConfigPlugin(String targetUrl, org.json.JSONArray idcConfigArray) {
        super(targetUrl);
        setIdcConfig(idcConfigArray);
    }

    private static void setIdcConfig(org.json.JSONArray config) {
        idcConfig = config;
    }

    @Override
    public final int getTypeId() {
        return 0;
    }

    @Override
    public final void onError(Exception exception) {
        com.igexin.push.core.storage.PushServiceManager.getInstance().updateTimestamp(System.currentTimeMillis());
        com.igexin.log.core.PushLogger.logException(exception);
    }

    @Override
    public final void onResponse(byte[] responseBytes) throws Exception {
        // A null body is ignored and the timestamp is left untouched.
        if (responseBytes != null) {
            try {
                // The body must be Base64 text of gzipped data; a bad encoding or gzip stream
                // throws into the catch below.
                byte[] decompressedBytes = com.igexin.codec.ByteCodec.gunzip(
                        android.util.Base64.decode(responseBytes, android.util.Base64.DEFAULT)
                );
                String responseText = new String(decompressedBytes);
                com.igexin.log.core.PushLogger.filelogFormatted(
                        XorStringCodec.xorTransform("").intern()
                                .concat(responseText),
                        new Object[0]
                );
                com.igexin.push.config.ConfigStore configStore = com.igexin.push.config.ConfigStore.getInstance();
                com.igexin.codec.ThreadPool.getInstance().submit(configStore.keep(com.igexin.push.config.ConfigStore.KEY_CONFIG, responseText), true, false);
                configStore.apply(responseText, false);
                // Cleared only after the config has been applied; if apply throws, the catch
                // stamps the current time instead.
                com.igexin.push.core.storage.PushServiceManager.getInstance().updateTimestamp(0L);
                com.igexin.push.config.ConfigStore idcConfigStore = com.igexin.push.config.ConfigStore.getInstance();
                // If no list was set, idcConfig is null and this throws, so the catch records a
                // failure even though the main config was already applied.
                String idcConfigText = idcConfig.toString();
                com.igexin.codec.ThreadPool.getInstance().submit(idcConfigStore.keep(com.igexin.push.config.ConfigStore.KEY_IDC_CONFIG, idcConfigText), true, false);
                com.igexin.push.config.SDKUrlConfig.setIdcConfigUrl(
                        com.igexin.push.core.command.ServerListHandler.toStringArray(idcConfig)
                );
                return;
            } catch (Exception exception) {
                com.igexin.push.core.storage.PushServiceManager.getInstance().updateTimestamp(System.currentTimeMillis());
                throw exception;
            }
        }
    }
}

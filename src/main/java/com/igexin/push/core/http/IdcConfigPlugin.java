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
        if (responseBytes != null) {
            try {
                byte[] decompressedBytes = com.igexin.base.codec.Codec.decompress(
                        android.util.Base64.decode(responseBytes, android.util.Base64.DEFAULT)
                );
                String responseText = new String(decompressedBytes);
                com.igexin.log.core.PushLogger.filelogFormatted(
                        XorStringCodec.xorTransform("").intern()
                                .concat(responseText),
                        new Object[0]
                );
                com.igexin.push.config.ConfigStore configStore = com.igexin.push.config.ConfigStore.getInstance();
                com.igexin.codec.ThreadPool.getInstance().submit(new com.igexin.push.config.ConfigStore$7(configStore, responseText), true, false);
                com.igexin.push.config.ConfigWriter.write(responseText, true);
                com.igexin.push.core.storage.PushServiceManager.getInstance().updateTimestamp(0L);
                com.igexin.push.config.ConfigStore idcConfigStore = com.igexin.push.config.ConfigStore.getInstance();
                String idcConfigText = idcConfig.toString();
                com.igexin.codec.ThreadPool.getInstance().submit(new com.igexin.push.config.ConfigStore$6(idcConfigStore, idcConfigText), true, false);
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

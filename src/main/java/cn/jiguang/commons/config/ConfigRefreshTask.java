package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

public final class ConfigRefreshTask implements Runnable {

    ConfigRefreshTask() {
    }

    @Override
    public final void run() {
        String cachedConfig = XorStringCodec.decode("").intern();
        try {
            boolean isAllowPolling = RemoteConfig.checkAllowed();
            String TAG = XorStringCodec.decode("").intern();
            if (!isAllowPolling) {
                Logger3.logDebug(TAG, XorStringCodec.decode("").intern());
                return;
            }

            String jsonString = RemoteConfig.requestRemoteConfig();
            RemoteConfig.lastUpdateTime = System.currentTimeMillis();

            if (TextUtils.isEmpty(jsonString)) return;

            RetryThrottle.resetCount(TAG);
            JSONObject configJson = RemoteConfig.parseResponse(jsonString);
            if (configJson == null) return;

            String configString = configJson.optString(XorStringCodec.decode("").intern(), "");
            RemoteConfig.configTag = configJson.optString(XorStringCodec.decode("").intern(), "");
            RemoteConfig.version = configJson.optInt(XorStringCodec.decode("").intern(), 0);
            RemoteConfig.refreshInterval = configJson.optLong(XorStringCodec.decode("").intern(), 43200L);
            RemoteConfig.maxCacheAge = configJson.optLong(XorStringCodec.decode("").intern(), 172800L);

            PrefsStore store = PrefsStore.getInstance();
            store.putLong2(XorStringCodec.decode("").intern(), RemoteConfig.lastUpdateTime);
            store.putString2(XorStringCodec.decode("").intern(), RemoteConfig.configTag);
            store.putInt2(XorStringCodec.decode("").intern(), RemoteConfig.version);
            store.putLong2(XorStringCodec.decode("").intern(), RemoteConfig.refreshInterval);
            store.putLong2(XorStringCodec.decode("").intern(), RemoteConfig.maxCacheAge);

            if (TextUtils.isEmpty(configString) || XorStringCodec.decode("").intern().equalsIgnoreCase(configString)) return;

            String encrypted = AesCipher.encrypt(configString, Config.key);
            String filePath = new StringBuilder(XorStringCodec.decode("").intern()).append(RemoteConfig.version).append(XorStringCodec.decode("").intern()).toString();
            FileStore.writeFileInDir(filePath, cachedConfig, encrypted);

            RemoteConfig.loadConfigDir(cachedConfig, true);
        } catch (Throwable ignore) {
        }
    }
}

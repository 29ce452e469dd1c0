/*
 * Supplies the hooks RefreshableCache calls to fetch and keep a ConfigResult. init sets the key
 * list, and buildParams and buildRequest send the SDK level and current time as an AES-encrypted
 * body. parse decrypts and reads the answer, and fetchValue gives an empty result. getItem reads
 * the shared value and loads the cache file first when the value is empty.
 */
package cn.jiguang.commons.config;

import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

/** The remote config of codes (ConfigResult), refreshed once a day like RemoteConfigCache. */
public final class ConfigCache extends RefreshableCache<ConfigResult> {
    private static final ConfigCache INSTANCE = new ConfigCache();

    private ConfigCache() {
        // 86400000 ms is one day (24 × 60 × 60 × 1000).
        super(XorStringCodec.xorTransform("").intern(), PathConfig.configCacheFile, 86400000L, XorStringCodec.xorTransform("").intern());
    }

    public static ConfigCache fetchData() {
        return INSTANCE;
    }

    /** The rule of the code, from the loaded config (loaded from the cache file on first use). */
    public final SessionStats getItem(int code) {
        // If loadFromCache finds nothing, the value stays null and the result is null; a code
        // without a rule also gives null.
        ConfigResult result = value.get();
        if (result == null) {
            loadFromCache();
            result = value.get();
        }
        return result == null ? null : result.items.get(code);
    }

    @Override
    protected final void init() {
        keys.clear();
        keys.add(XorStringCodec.xorTransform("").intern());
    }

    @Override
    protected final boolean isValid(ConfigResult result) {
        // Any parsed result counts as valid, even one with no items.
        return result != null;
    }

    @Override
    protected final JSONObject buildParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("time", System.currentTimeMillis());
            return json;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    protected final HttpRequest2 buildRequest(String host, JSONObject params) {
        // buildParams returns null on a JSON error, and that case ends here with no request built.
        if (TextUtils.isEmpty(host) || params == null) {
            return null;
        }
        HttpRequest2 request = new HttpRequest2(host);
        request.setBody(AesCipher.encrypt(params.toString(), Config.ENCRYPTION_KEY));
        return request;
    }

    @Override
    protected final ConfigResult parse(String response) {
        try {
            // A failed decrypt returns "", which new JSONObject rejects, so a bad answer becomes
            // null rather than an empty config.
            return ConfigResult.fromJson(new JSONObject(AesCipher.decrypt(response, Config.ENCRYPTION_KEY)));
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    protected final ConfigResult fetchValue() {
        return new ConfigResult();
    }
}

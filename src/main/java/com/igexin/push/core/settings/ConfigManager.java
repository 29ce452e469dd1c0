/*
 * Fetches a remote key/value configuration map through the GTC dynamic-config Fetcher and copies
 * each recognized entry into static fields of PushConfig2, keeping a field's previous value when
 * its key is absent or cannot be parsed. loadConfig and refreshConfig both go through
 * requestConfig, which builds a Request2 with a refresh interval and applies the map that
 * Fetcher.fetch returns. The request's onSuccess listener also applies its config and then reloads
 * the GTC SDK. A few settings have side effects when applied: the PushController may be reset, the
 * ConnectionManager may be reset and reconnected, and flagQ is persisted through ConfigStore.
 */
package com.igexin.push.core.settings;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.api.GtcManager;
import com.getui.gtc.api.SdkInfo;
import com.getui.gtc.dyc.ConfigListener;
import com.getui.gtc.dyc.Fetcher;
import com.getui.gtc.dyc.Request2;
import com.igexin.log.core.PushLogger;
import com.igexin.codec.ThreadPool;
import com.igexin.push.config.ConfigStore;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.PushController;
import com.igexin.push.core.PushGlobals;
import com.igexin.net.transport.ConnectionManager;

import java.util.HashMap;
import java.util.Map;

public final class ConfigManager implements ConfigSource {

    /**
     * Holds the map most recently passed to applyConfig, which assigns the caller's map here
     * instead of copying entries. The typed getters below read only from it, so their results
     * depend on the last applyConfig call.
     */
    private Map<String, String> configMap = new HashMap<>();

    /**
     * Returns def when the key is absent or when Integer.valueOf throws, which covers non-numeric
     * text, a null value and numbers outside int range. For example "12" gives 12 and "abc" gives
     * def.
     */
    private int getInt(String key, int def) {
        if (!hasKey(key)) {
            return def;
        } else {
            try {
                return Integer.valueOf(getValue(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /**
     * Boolean.valueOf never throws: any value other than a case-insensitive "true", including
     * null, becomes false. So a present key holding "yes" turns a true default into false, and the
     * catch branch is not reached for parsing.
     */
    private Boolean getBoolean(String key, Boolean def) {
        if (!hasKey(key)) {
            return def;
        } else {
            try {
                return Boolean.valueOf(getValue(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /**
     * Same pattern as getInt with long range. For example "86400000" gives 86400000L, while "1.5"
     * or a null value gives def.
     */
    private Long getLong(String key, Long def) {
        if (!hasKey(key)) {
            return def;
        } else {
            try {
                return Long.valueOf(getValue(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    private String getValue(String key) {
        return configMap.get(key);
    }

    /**
     * A null or empty value counts as missing, so a config entry mapped to an empty string cannot
     * clear a setting that already has a value.
     */
    private String getString(String key, String def) {
        if (!hasKey(key)) {
            return def;
        } else {
            try {
                String value = getValue(key);
                if (TextUtils.isEmpty(value)) {
                    return def;
                } else {
                    return value;
                }
            } catch (Exception e) {
                return def;
            }
        }
    }

    private static final String EMPTY_STRING = "";

    private static Map<String, String> fetchConfigMap(Context context, Request2 r) {
        return Fetcher.fetch(context, r);
    }

    private Map<String, String> requestConfig(boolean isImmediate) {
        String url = SDKUrlConfig.getConfigServiceUrl();
        String appId = PushGlobals.appId;

        // The request carries the config service URL, the app id and the cid as they are at call
        // time. The timeout value picks between the immediate and the daily refresh.
        Request2 request = new Request2.Builder()

                .url(SDKUrlConfig.getConfigServiceUrl())
                .version(XorStringCodec._se_v1("").intern())
                .appId(PushGlobals.appId)
                .cid(PushGlobals.cidValue)
                .module(XorStringCodec._se_v1("").intern())
                // 1 ms forces an immediate refresh, otherwise refresh once a day
                .timeout(isImmediate ? 1L : 86400000L)
                .listener(new ConfigListener() {
                    // A successful response is written into the PushConfig2 fields first. Only
                    // then is the GTC SDK reloaded with the current appId and cid.
                    @Override
                    public void onSuccess(Map<String, String> header, Map<String, String> config) {
                        applyConfig(config);
                        ConfigManager.reloadGtcSdk();
                    }

                    // A failure is only logged, so every PushConfig2 field keeps its previous
                    // value.
                    @Override
                    public void onFailure(String msg) {
                        PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), msg);
                        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + msg, new Object[0]);
                    }
                })
                .build();

        // The fetched map is applied at once. applyConfig ignores a null or empty map, but that
        // map is still returned to the caller unchanged.
        Map<String, String> configCenter = fetchConfigMap(PushGlobals.context, request);
        applyConfig(configCenter);

        return configCenter;
    }

    private boolean hasKey(String key) {
        // Guards the getters against a null map, so they fall back to their defaults.
        if (configMap == null) return false;
        return configMap.containsKey(key);
    }

    /**
     * Builds SdkInfo from PushGlobals at call time, so a cid assigned after startup is picked up
     * on the next call.
     */
    private static void initGtcSdk() {
        String appId = PushGlobals.appId;
        String cid = PushGlobals.cidValue;

        SdkInfo sdkInfo = new SdkInfo.Builder()
                .appid(PushGlobals.appId)
                .cid(PushGlobals.cidValue)
                .moduleName(XorStringCodec._se_v1("").intern())
                .version(XorStringCodec._se_v1("").intern())
                .build();
        GtcManager.getInstance().loadSdk(sdkInfo);
    }

    /**
     * Same construction as initGtcSdk. It runs after each successful listener callback.
     */
    private static void reloadGtcSdk() {
        String appId = PushGlobals.appId;
        String cid = PushGlobals.cidValue;

        SdkInfo sdkInfo = new SdkInfo.Builder()
                .appid(PushGlobals.appId)
                .cid(PushGlobals.cidValue)
                .moduleName(XorStringCodec._se_v1("").intern())
                .version(XorStringCodec._se_v1("").intern())
                .build();
        GtcManager.getInstance().loadSdk(sdkInfo);
    }

    /**
     * Uses the once-a-day refresh interval.
     */
    @Override
    public Map<String, String> loadConfig() {
        return requestConfig(false);
    }

    /**
     * Returns false only for a null or empty map. Each setting uses its current field value as the
     * default, so keys missing from the map leave the fields untouched. If something throws
     * midway, fields already assigned keep their new values and later fields keep their old ones.
     */
    @Override
    public boolean applyConfig(Map<String, String> config) {
        try {
            if (config == null || config.size() == 0) {
                return false;
            }

            this.configMap = config;
            // Logs the whole applied map to the file log.
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + configMap.toString(), new Object[0]);

            String tag;

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagj = getBoolean(tag, PushConfig2.flagj);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagh = getBoolean(tag, PushConfig2.flagh);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagg = getBoolean(tag, PushConfig2.flagg);

            tag = XorStringCodec._se_v1("").intern();
            // If the setting ends up false while PushConfig2.countc is non-zero, the controller is
            // reset and action 12 is sent. When the key is absent, flagl keeps its old value and
            // the same check still runs.
            boolean curLoc = getBoolean(tag, PushConfig2.flagl);
            PushConfig2.flagl = curLoc;
            if (!curLoc && PushConfig2.countc != 0) {
                PushController.reset();
                PushController.sendAction(12, 0);
            }

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagk = getBoolean(tag, PushConfig2.flagk);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagm = getBoolean(tag, PushConfig2.flagm);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagn = getBoolean(tag, PushConfig2.flagn);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagq = getBoolean(tag, PushConfig2.flagq);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flago = getBoolean(tag, PushConfig2.flago);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagp = getBoolean(tag, PushConfig2.flagp);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textx = getString(tag, PushConfig2.textx);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.numbery = getLong(tag, PushConfig2.numbery);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textz = getString(tag, PushConfig2.textz);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textN = getString(tag, PushConfig2.textN);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textA = getString(tag, PushConfig2.textA);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textB = getString(tag, PushConfig2.textB);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textC = getString(tag, PushConfig2.textC);

            // fallback for the string settings below that stay empty
            String defaultValue = XorStringCodec._se_v1("").intern();

            // Runs on every applyConfig whenever textC is non-empty, including a value kept from
            // an earlier call when the key is absent. The reset happens before the reconnect.
            if (!TextUtils.isEmpty(PushConfig2.textC)) {
                ConnectionManager.getInstance().reset();
                ConnectionManager.getInstance().reconnect();
            } else {
                PushConfig2.textC = defaultValue;
            }

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagE = getBoolean(tag, PushConfig2.flagE);


            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textF = getString(tag, PushConfig2.textF);

            // An empty textF, whether from the map or from an earlier value, falls back to the
            // shared default.
            if (TextUtils.isEmpty(PushConfig2.textF)) {
                PushConfig2.textF = defaultValue;
            }

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textG = getString(tag, PushConfig2.textG);

            // Same fallback rule as textF.
            if (TextUtils.isEmpty(PushConfig2.textG)) {
                PushConfig2.textG = defaultValue;
            }

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagL = getBoolean(tag, PushConfig2.flagL);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.numberO = getLong(tag, PushConfig2.numberO);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textM = getString(tag, PushConfig2.textM);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textP = getString(tag, PushConfig2.textP);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagD = getBoolean(tag, PushConfig2.flagD);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.numbera = getLong(tag, PushConfig2.numbera);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagQ = getBoolean(tag, PushConfig2.flagQ);
            // Persists flagQ under ConfigStore.KEY_FLAG as the text "true" or "false", with the
            // store task handed to the thread pool.
            ThreadPool.getInstance().execute(ConfigStore.getInstance().keep(ConfigStore.KEY_FLAG, String.valueOf(PushConfig2.flagQ)), true, false);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textR = getString(tag, PushConfig2.textR);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.numberS = getLong(tag, PushConfig2.numberS);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagT = getBoolean(tag, PushConfig2.flagT);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagU = getBoolean(tag, PushConfig2.flagU);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagV = getBoolean(tag, PushConfig2.flagV);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.numberW = getLong(tag, PushConfig2.numberW);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagX = getBoolean(tag, PushConfig2.flagX);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textY = getString(tag, PushConfig2.textY);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagZ = getBoolean(tag, PushConfig2.flagZ);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagaa = getBoolean(tag, PushConfig2.flagaa);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textab = getString(tag, PushConfig2.textab);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagac = getBoolean(tag, PushConfig2.flagac);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.textad = getString(tag, PushConfig2.textad);

            tag = XorStringCodec._se_v1("").intern();
            PushConfig2.flagae = getBoolean(tag, PushConfig2.flagae);

            // Marks a full pass through every setting.
            return true;
        } catch (Throwable e) {
            PushLogger.logException(e);
            String errorTag = XorStringCodec._se_v1("").intern();
            PushLogger.errorTagged(errorTag, e.toString());
        }
        // Reached only after an exception, yet it still reports true.
        return true;
    }

    /**
     * Uses the 1 ms interval to force an immediate refresh.
     */
    @Override
    public Map<String, String> refreshConfig() {
        return requestConfig(true);
    }

    @Override
    public boolean start() {
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);

        return true;
    }
}

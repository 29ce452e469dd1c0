/*
 * Static entry points for reading, writing and observing config maps held by the ConfigStore and
 * ListenerRegistry singletons. Each public method first registers the given Context with
 * GtcProvider when CommonUtil reports a process other than the GTC one, and then delegates.
 * getConfig also validates the SdkConfig and returns null if the check fails.
 */
package com.getui.gtc.dyc.config;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.dyc.ConfigListener;
import com.getui.gtc.dyc.ConfigStore;
import com.getui.gtc.dyc.ListenerRegistry;
import com.getui.gtc.dyc.log.LogHelper;

import java.util.Map;

public class ConfigApi {
    public static Map<String, Map<String, String>> getAllConfigs(Context context) {
        // Inside the GTC process the Context argument is ignored, and the provider's existing
        // context is used.
        if (!CommonUtil.isGtcProcess()) {
            GtcProvider.setContext(context);
        }
        return ConfigStore.getInstance().getAll();
    }

    public static Map<String, String> getConfig(Context context, SdkConfig sdkConfig) {
        if (!CommonUtil.isGtcProcess()) {
            GtcProvider.setContext(context);
        }
        // An invalid config never reaches ConfigStore, and the caller gets null instead of a map.
        if (!isValid(sdkConfig)) {
            return null;
        }
        return ConfigStore.getInstance().getConfig(sdkConfig);
    }

    public static Map<String, String> getConfigByName(Context context, String configName) {
        if (!CommonUtil.isGtcProcess()) {
            GtcProvider.setContext(context);
        }
        return ConfigStore.getInstance().getByName(configName);
    }

    public static void registerListener(Context context, ConfigListener listener) {
        if (!CommonUtil.isGtcProcess()) {
            GtcProvider.setContext(context);
        }
        ListenerRegistry.getInstance().register(listener);
    }

    public static void putConfig(Context context, String configName, Map<String, String> config) {
        if (!CommonUtil.isGtcProcess()) {
            GtcProvider.setContext(context);
        }
        ConfigStore.getInstance().put(configName, config);
    }

    /**
     * Runs every check instead of stopping at the first one, so each missing field logs its own
     * error. A field that is null or an empty string both count as missing.
     */
    private static boolean isValid(SdkConfig sdkConfig) {
        boolean valid = true;
        if (TextUtils.isEmpty(sdkConfig.getAppId())) {
            LogHelper.logError(XorStringCodec._se_v1("").intern() + sdkConfig.getGlobalTag());
            valid = false;
        }
        if (TextUtils.isEmpty(sdkConfig.getAppKey())) {
            LogHelper.logError(XorStringCodec._se_v1("").intern() + sdkConfig.getGlobalTag());
            valid = false;
        }
        if (TextUtils.isEmpty(sdkConfig.getAppSecret())) {
            LogHelper.logError(XorStringCodec._se_v1("").intern() + sdkConfig.getGlobalTag());
            valid = false;
        }
        if (TextUtils.isEmpty(sdkConfig.getGlobalTag())) {
            LogHelper.logError(XorStringCodec._se_v1("").intern() + sdkConfig.getGlobalTag());
            valid = false;
        }
        return valid;
    }

    public static void unregisterListener(Context context, ConfigListener configListener) {
        if (!CommonUtil.isGtcProcess()) {
            GtcProvider.setContext(context);
        }
        // Mirrors registerListener and takes the same context step before removing the listener.
        ListenerRegistry.getInstance().unregister(configListener);
    }
}

/*
 * Declares the config API and hands out one implementation per package name, cached in a static
 * map. fromContext keys the cache by the application context's package, so every context of the
 * same app gets the same instance.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import com.huawei.agconnect.AGCRoutePolicy;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's service config: values by path, read from parameters set at run time, an overlay
 * JSON stream or the app's string resources.
 */
public abstract class AGConnectServicesConfig {
    private static final Map<String, AGConnectServicesConfig> CONFIGS = new HashMap<>();

    public static AGConnectServicesConfig fromContext(Context context) {
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String packageName = appContext.getPackageName();
        // Lookup and creation both happen under the map's lock, so concurrent first calls create
        // only one instance.
        synchronized (CONFIGS) {
            AGConnectServicesConfig config = CONFIGS.get(packageName);
            if (config == null) {
                config = new com.huawei.agconnect.config.a.AGConnectServicesConfigImpl(appContext, packageName);
                CONFIGS.put(packageName, config);
            }
            return config;
        }
    }

    /**
     * In AGConnectServicesConfigImpl the single-argument getters default to false, 0 and null.
     */
    public abstract boolean getBoolean(String key);

    public abstract boolean getBoolean(String key, boolean defaultValue);

    public abstract Context getContext();

    public abstract String getIdentifier();

    public abstract int getInt(String key);

    public abstract int getInt(String key, int defaultValue);

    public abstract String getPackageName();

    public abstract AGCRoutePolicy getRoutePolicy();

    public abstract String getString(String key);

    public abstract String getString(String key, String defaultValue);

    public abstract void overlayWith(LazyInputStream lazyInputStream);

    public abstract void overlayWith(InputStream inputStream);

    public abstract void setParam(String key, String value);

    public abstract void setRoutePolicy(AGCRoutePolicy policy);
}

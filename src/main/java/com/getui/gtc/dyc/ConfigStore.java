package com.getui.gtc.dyc;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.dyc.config.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** The dynamic configs by name, kept across runs, each with the time it was stored. */
public final class ConfigStore {
    private static final String PREFS = "gtc_dyc_configs";
    private static final String TIME_PREFIX = "time:";

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return Holder.instance;
    }

    private static SharedPreferences prefs() {
        return GtcProvider.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Map<String, String> parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                map.put(k, o.optString(k));
            }
            return map;
        } catch (Throwable e) {
            return null;
        }
    }

    public synchronized Map<String, Map<String, String>> getAll() {
        Map<String, Map<String, String>> all = new HashMap<>();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (!e.getKey().startsWith(TIME_PREFIX) && e.getValue() instanceof String) {
                Map<String, String> m = parse((String) e.getValue());
                if (m != null) {
                    all.put(e.getKey(), m);
                }
            }
        }
        return all;
    }

    public synchronized Map<String, String> getByName(String name) {
        return name == null ? null : parse(prefs().getString(name, null));
    }

    /** The config named by the SDK's global tag. */
    public Map<String, String> getConfig(SdkConfig sdkConfig) {
        return getByName(sdkConfig.getGlobalTag());
    }

    public synchronized void put(String name, Map<String, String> config) {
        if (name == null || config == null) {
            return;
        }
        prefs().edit().putString(name, new JSONObject(config).toString())
                .putLong(TIME_PREFIX + name, System.currentTimeMillis()).commit();
    }

    public synchronized void remove(String name) {
        prefs().edit().remove(name).remove(TIME_PREFIX + name).commit();
    }

    /** When the config was stored, 0 if never. */
    public synchronized long getTime(String name) {
        return prefs().getLong(TIME_PREFIX + name, 0L);
    }

    static final class Holder {
        static final ConfigStore instance = new ConfigStore();
    }
}

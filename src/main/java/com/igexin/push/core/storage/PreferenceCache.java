/*
 * Stores several JSON objects as strings in one SharedPreferences file, each under its own key.
 * One map links names to timestamps, another links names to entry objects that carry a timestamp
 * field. Readers parse the stored string on every call; writers load, prune, modify and store the
 * whole string back. Pruning and filtering drop anything older than five days and keep each map
 * from growing past its threshold. The instance is a singleton built from the application context.
 */
package com.igexin.push.core.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceCache {
    private static final String KEY_RECORDS = "";
    private static final String KEY_ENTRIES = "";
    private static final String KEY_TIME_MAP = "";
    private static final String KEY_RAW = "";
    private static final String KEY_CACHE_MAP = "";
    private static final String KEY_BLOCK_LIST = "";

    /**
     * mapLock serialises the entry-map methods putEntry, getValidEntries and clear; timeLock
     * serialises putTimestamp, so the two maps never block each other. saveMap, hasEntry and
     * getAllEntries take neither lock.
     */
    private static final Object mapLock = new Object();
    private static final Object timeLock = new Object();
    private static volatile PreferenceCache instance;
    /**
     * Stays null if the context was null; putEntry, hasEntry, clear and putTimestamp check it
     * before use.
     */
    private SharedPreferences prefs;

    private PreferenceCache(Context ctx) {
        if (ctx != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            prefs = ctx.getSharedPreferences(XorStringCodec._se_v1("").intern(), 0);
        }
    }

    /**
     * Holding the application context keeps the singleton from retaining an Activity; only the
     * first caller's context is used.
     */
    public static PreferenceCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null) {
            synchronized (PreferenceCache.class) {
                if (instance == null) {
                    instance = new PreferenceCache(app);
                }
            }
        }
        return instance;
    }

    /**
     * Only String values are written; any other type leads to an apply with no changes. apply
     * updates memory at once and writes to disk asynchronously.
     */
    private void savePref(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /**
     * Only a String default triggers a lookup; a null default is not a String, so it is returned
     * as is without reading.
     */
    private Object getPref(String key, Object defaultVal) {
        if (defaultVal instanceof String) {
            return prefs.getString(key, (String) defaultVal);
        }
        return defaultVal;
    }

    /**
     * Runs only at 150 or more keys. Every key older than five days (432000000 ms) is removed; if
     * none is, the single oldest is removed, so the map shrinks by at least one before the caller
     * adds. Example: 150 recent keys become 149, then 150 after the put.
     */
    private static void pruneTimestamps(JSONObject map) {
        try {
            if (map.length() < 150) {
                return;
            }
            Iterator<String> iter = map.keys();
            boolean removed = false;
            String oldestKey = null;
            long oldestTime = Long.MAX_VALUE;
            while (iter.hasNext()) {
                String key = iter.next();
                long ts = map.getLong(key);
                if (oldestTime > ts) {
                    oldestKey = key;
                    oldestTime = ts;
                }
                // 超过5天的记录删除
                if (ts < System.currentTimeMillis() - 432000000L) {
                    // Removing through the keys iterator changes the map itself.
                    iter.remove();
                    removed = true;
                }
            }
            // The oldest key is tracked on every pass but used only when nothing expired.
            if (!removed && oldestKey != null) {
                map.remove(oldestKey);
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
    }

    private void saveRaw(String value) {
        try {
            savePref(XorStringCodec._se_v1("").intern(), value);
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
    }

    /**
     * Same policy as pruneTimestamps with a threshold of 20, reading each entry's timestamp from a
     * string field. A missing or non-numeric field throws, leaving the map partly pruned and the
     * error logged.
     */
    private static void pruneNested(JSONObject map) {
        try {
            if (map.length() < 20) {
                return;
            }
            boolean removed = false;
            Iterator<String> iter = map.keys();
            long oldestTime = Long.MAX_VALUE;
            String oldestKey = null;
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject entry = map.getJSONObject(key);
                long ts = Long.parseLong(entry.getString(XorStringCodec._se_v1("").intern()));
                if (oldestTime > ts) {
                    oldestKey = key;
                    oldestTime = ts;
                }
                // entries older than 5 days are dropped
                if (ts < System.currentTimeMillis() - 432000000L) {
                    iter.remove();
                    removed = true;
                }
            }
            if (!removed && oldestKey != null) {
                map.remove(oldestKey);
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
    }

    /**
     * Returns null for an empty or unparseable value; callers then start from a new empty object.
     */
    private JSONObject loadRecords() {
        try {
            String val = (String) getPref(XorStringCodec._se_v1("").intern(), "");
            if (!TextUtils.isEmpty(val)) {
                return new JSONObject(val);
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
        return null;
    }

    private JSONObject loadEntries() {
        try {
            String val = (String) getPref(XorStringCodec._se_v1("").intern(), "");
            if (!TextUtils.isEmpty(val)) {
                return new JSONObject(val);
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
        return null;
    }

    private String loadRaw() {
        try {
            return (String) getPref(XorStringCodec._se_v1("").intern(), null);
        } catch (Throwable t) {
            PushLogger.logException(t);
            return null;
        }
    }

    /**
     * Drops entries without the timestamp field or older than five days from the returned copy
     * only; the stored string is not rewritten. Returns null when nothing is stored or parsing
     * fails.
     */
    public final JSONObject getValidEntries() {
        synchronized (mapLock) {
            try {
                String raw = (String) getPref(XorStringCodec._se_v1("").intern(), "");
                if (TextUtils.isEmpty(raw)) {
                    return null;
                }
                JSONObject map = new JSONObject(raw);
                Iterator<String> iter = map.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONObject entry = map.getJSONObject(key);
                    // 过滤失效的和过期的
                    if (!entry.has(XorStringCodec._se_v1("").intern())
                            || Long.parseLong(entry.getString(XorStringCodec._se_v1("").intern()))
                            < System.currentTimeMillis() - 432000000L) {
                        iter.remove();
                    }
                }
                return map;
            } catch (Throwable t) {
                PushLogger.logException(t);
                return null;
            }
        }
    }

    /**
     * Read-modify-write under mapLock so concurrent puts do not lose each other's entries. An
     * existing name is overwritten. Example: 20 fresh entries lose the oldest, then gain the new
     * one, leaving 20.
     */
    public final void putEntry(String name, JSONObject data) {
        if (prefs == null || TextUtils.isEmpty(name)) {
            return;
        }
        synchronized (mapLock) {
            try {
                JSONObject map = loadEntries();
                if (map == null) {
                    map = new JSONObject();
                }
                if (map.length() > 0) {
                    pruneNested(map);
                }
                map.put(name, data);
                savePref(XorStringCodec._se_v1("").intern(), map.toString());
            } catch (Throwable t) {
                PushLogger.logException(t);
            }
        }
    }

    /**
     * Replaces the stored value wholesale; a null map throws inside the try and is only logged.
     */
    public final void saveMap(JSONObject map) {
        try {
            savePref(XorStringCodec._se_v1("").intern(), map.toString());
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    /**
     * True only when the parsed map has the name as a key; the hit is written to the file log.
     */
    public final boolean hasEntry(String name) {
        if (prefs == null || TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            JSONObject map = loadRecords();
            if (map != null && map.has(name)) {
                PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + name
                        + XorStringCodec._se_v1("").intern(), new Object[0]);
                return true;
            }
        } catch (Throwable t) {
            PushLogger.logException(t);
        }
        return false;
    }

    /**
     * An empty string is what every loader treats as no map, so this resets it.
     */
    public final void clear() {
        synchronized (mapLock) {
            try {
                if (prefs != null) {
                    savePref(XorStringCodec._se_v1("").intern(), "");
                }
            } catch (Throwable t) {
                PushLogger.logException(t);
            }
        }
    }

    /**
     * Records the current time for the name, pruning before the put so the new key is never the
     * one removed.
     */
    public final void putTimestamp(String name) {
        if (prefs == null || TextUtils.isEmpty(name)) {
            return;
        }
        synchronized (timeLock) {
            try {
                JSONObject map = loadRecords();
                if (map == null) {
                    map = new JSONObject();
                }
                if (map.length() > 0) {
                    pruneTimestamps(map);
                }
                map.put(name, System.currentTimeMillis());
                savePref(KEY_BLOCK_LIST, map.toString());
            } catch (Throwable t) {
                PushLogger.logException(t);
            }
        }
    }

    /**
     * Never returns null: an empty or unparseable value yields a new empty object.
     */
    public final JSONObject getAllEntries() {
        try {
            String raw = String.valueOf(getPref(XorStringCodec._se_v1("").intern(), ""));
            return raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
        } catch (JSONException e) {
            PushLogger.logException(e);
            return new JSONObject();
        }
    }
}

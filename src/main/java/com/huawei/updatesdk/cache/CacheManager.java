/*
 * Wraps one PrefsStore opened from the application context and offers typed reads and writes over
 * it through a lazily created process-wide instance. Several accessors build their key by joining
 * a fixed prefix from XorStringCodec with a caller's suffix, so getLong and putLong, or
 * getPrefixedString and putPrefixedString, must use the same suffix to reach the same entry. Reads
 * return "" or 0 when a key is not stored.
 */
package com.huawei.updatesdk.cache;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.framework.app.context.AppConfig;

public final class CacheManager {

    /**
     * Guards creation of the shared instance so concurrent first calls build only one.
     */
    private static final Object LOCK = new Object();
    private static CacheManager instance;
    /**
     * Set once removeStaleKeys has run, so later calls on the same instance skip the removals.
     */
    private boolean initialized = false;
    private String name;
    private PrefsStore store;

    private CacheManager(Context context) {
        String prefs = XorStringCodec._se_v1("");
        // The store is opened once here and every accessor below goes through it.
        this.store = PrefsStore.open(prefs.intern(), context);
    }

    public static CacheManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CacheManager(AppConfig.getInstance().getContext());
            }
            return instance;
        }
    }

    public String getName() {
        return name;
    }

    public String getPrefixedString(String suffix) {
        String prefix = XorStringCodec._se_v1("");
        // Returns "" when the prefixed key is not stored, for example before any putPrefixedString
        // with the same suffix.
        return this.store.getString(prefix.intern() + suffix, "");
    }

    public void setTimestamp(long timestamp) {
        String key = XorStringCodec._se_v1("");
        this.store.putLong(key.intern(), timestamp);
    }

    public void putLong(String suffix, long value) {
        String prefix = XorStringCodec._se_v1("");
        this.store.putLong(prefix.intern() + suffix, value);
    }

    public void putString(String key, String value) {
        // A null or empty key writes nothing.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.store.putString(key, value);
    }

    public long getTimestamp() {
        String key = XorStringCodec._se_v1("");
        // Returns 0 when no timestamp has been stored yet, for example before the first
        // setTimestamp call.
        return this.store.getLong(key.intern(), 0);
    }

    public long getLong(String suffix) {
        String prefix = XorStringCodec._se_v1("");
        return this.store.getLong(prefix.intern() + suffix, 0);
    }

    public void putPrefixedString(String suffix, String value) {
        String prefix = XorStringCodec._se_v1("");
        this.store.putString(prefix.intern() + suffix, value);
    }

    public String getString(String key) {
        // A null or empty key returns "" without reading the store.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return this.store.getString(key, "");
    }

    // Removes obsolete keys, at most once per instance.
    public void removeStaleKeys() {
        if (!this.initialized) {
            String keyA = XorStringCodec._se_v1("");
            remove(keyA.intern());
            String keyB = XorStringCodec._se_v1("");
            remove(keyB.intern());
            String keyC = XorStringCodec._se_v1("");
            remove(keyC.intern());
            // The flag is set only after all three removals have been requested.
            this.initialized = true;
        }
    }

    public void remove(String key) {
        this.store.remove(key);
    }

    public void setName(String name) {
        this.name = name;
    }
}

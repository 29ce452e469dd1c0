package com.getui.gtc.dim;

import android.text.TextUtils;

import com.getui.gtc.dim.cache.CacheEntry;
import com.getui.gtc.dim.cache.DbCache;
import com.getui.gtc.dim.cache.MemoryCache;

/**
 * Identifier values from the memory cache, then the database cache, each checked against the key's expiry.
 */
public final class DimManager {
    private DimManager() {
    }

    public static DimManager getInstance() {
        return Holder.instance;
    }

    public Object get(DimRequest request) {
        if (request == null || TextUtils.isEmpty(request.key)) {
            return null;
        }
        String key = request.key;
        DbCache dbCache = DbCache.Holder.getInstance();
        CacheEntry reserve = null;
        CacheEntry entry = MemoryCache.getInstance().get(key);
        if (entry != null) {
            if (!dbCache.isExpired(entry, key)) {
                return entry.value;
            }
            reserve = entry;
        }
        entry = DbCache.getEntry(key);
        if (entry != null && entry.value != null) {
            if (!dbCache.isExpired(entry, key)) {
                MemoryCache.getInstance().put(key, entry.value, entry.time);
                return entry.value;
            }
            if (reserve == null) {
                reserve = entry;
            }
        }
        return request.useExpiredCacheForReserve && reserve != null ? reserve.value : null;
    }

    static final class Holder {
        static final DimManager instance = new DimManager();
    }
}

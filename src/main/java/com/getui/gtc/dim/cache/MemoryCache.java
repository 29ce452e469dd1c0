/*
 * Keeps cached values with their timestamps in a concurrent map behind a lazily created singleton.
 * Reads hand out copies of list values so callers cannot change the stored list; writes skip keys
 * that DimConfig reports as known and stamp entries with the current time when none is given.
 */
package com.getui.gtc.dim.cache;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.logupload.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存
 *
 */
public final class MemoryCache {
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();

    private MemoryCache() {
    }

    public static MemoryCache getInstance() {
        return Holder.instance;
    }

    public final CacheEntry get(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        CacheEntry entry = cache.get(keyword);
        // Non-list values are returned as stored; an empty list becomes the shared immutable empty
        // list rather than a new copy.
        if (entry != null && entry.value instanceof List) {
            List list = (List) entry.value;
            if (list.isEmpty()) {
                list = Collections.emptyList();
            } else {
                // 返回实例的副本，不影响缓存数据
                list = new ArrayList(list);
            }
            entry = new CacheEntry(list, entry.time);
        }
        return entry;
    }

    /**
     * value must be non-null, since ConcurrentHashMap rejects null values. The known-key check
     * runs before the empty check, and a time of 0 or less is replaced by the current time.
     */
    public final void put(String keyword, Object value, long time) {
        if (DimConfig.isKnownKey(keyword)) {
            Logger2.log(keyword + XorStringCodec._se_v1("").intern() + value);
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        CacheEntry entry = new CacheEntry(value, time > 0 ? time : System.currentTimeMillis());
        Logger2.log(keyword + XorStringCodec._se_v1("").intern() + value);
        cache.put(keyword, entry);
    }

    private static final List<String> keywords = Arrays.asList(
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    );

    static final class Holder {
        private static final MemoryCache instance = new MemoryCache();
    }
}

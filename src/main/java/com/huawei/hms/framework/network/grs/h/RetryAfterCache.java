/*
 * Keeps retry-after entries by key in one process-wide concurrent map; each entry records how long
 * it stays valid and when it was stored on the elapsed-realtime clock, and get and put log the map
 * size before and after.
 */
package com.huawei.hms.framework.network.grs.h;

import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RetryAfterCache {
    /**
     * ConcurrentHashMap rejects null keys and values, so get or put with null throws
     * NullPointerException; put replaces any earlier entry for the same key.
     */
    private static final Map<String, Entry> a = new ConcurrentHashMap<>(16);

    public static Entry get(String key) {
        Logger.v(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(a.size()).toString());
        Entry entry = a.get(key);
        Logger.v(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(a.size()).toString());
        return entry;
    }

    public static void put(String key, Entry value) {
        Logger.v(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(a.size()).toString());
        a.put(key, value);
        Logger.v(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(a.size()).toString());
    }

    public static class Entry {
        private final long validityMillis;
        /**
         * Must be a SystemClock.elapsedRealtime reading, since isActive subtracts it from that
         * clock.
         */
        private final long storedAt;

        public Entry(long validityMillis, long storedAt) {
            this.validityMillis = validityMillis;
            this.storedAt = storedAt;
        }

        // True while the time since storing does not exceed the validity period
        public boolean isActive() {
            // The bound is inclusive: stored at 1000 with a validity of 500, the entry is active
            // up to an elapsed time of 1500 and inactive from 1501.
            return (SystemClock.elapsedRealtime() - storedAt) <= validityMillis;
        }
    }
}

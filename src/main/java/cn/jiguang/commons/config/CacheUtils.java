/*
 * Helpers for ConcurrentHashMap caches: one drops half of a map's entries once it exceeds 1000,
 * the other returns a cached value or computes and stores it under the map's own lock.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class CacheUtils {

    // Removes about half of the entries once the map holds more than 1000.
    public static <K, V> int trimHalf(ConcurrentHashMap<K, V> map, int maxSize, double ratio) {
        String TAG = XorStringCodec.xorTransform("").intern();
        if (map.size() <= 1000) {
            return 0;
        }

        try {
            // At 1500 entries this targets 750 removals, fixed before any entry is removed.
            int removeCount = (int) (map.size() * 0.5);
            int removed = 0;

            Iterator<K> iterator = ((AbstractMap<K, V>) map).keySet().iterator();
            while (iterator.hasNext() && removed < removeCount) {
                K key = iterator.next();
                // Only successful removals count, so entries removed by other threads meanwhile do
                // not inflate the total.
                if (map.remove(key) != null) {
                    removed++;
                }
            }

            Logger3.logDebug(TAG, XorStringCodec.xorTransform("").intern() + removed + XorStringCodec.xorTransform("").intern() + map.size());
            return removed;
        } catch (Throwable e) {
            Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("").intern() + e.getMessage());
            return 0;
        }
    }

    public static <K, V> V getOrCompute(ConcurrentHashMap<K, V> map, K key, Callable<V> factory) {
        V value = map.get(key);
        if (value != null) {
            return value;
        }

        // Double-checked: the fast path skips locking, and the re-check under the map's monitor
        // keeps two callers of this method from both running the factory for one key.
        synchronized (map) {
            value = map.get(key);
            if (value == null) {
                try {
                    value = factory.call();
                    // Neither a null result nor a factory failure is cached, so the next call
                    // retries the factory.
                    if (value != null) {
                        map.put(key, value);
                    }
                } catch (Throwable e) {
                    return null;
                }
            }
            return value;
        }
    }
}

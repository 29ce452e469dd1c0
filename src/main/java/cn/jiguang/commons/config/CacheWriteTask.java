/*
 * Runs on the thread pool for mode-2 writes from CacheManager.put. It first records expiry in the
 * shared map with a null value. Then, for keys other than 1100 and 1110, it writes the value as
 * text to the file named by FileStore.buildKey and saves the entry's meta JSON to preferences.
 * loadFromDisk later pairs that file with the metadata. If any step throws, it falls back to
 * keeping only the in-memory expiry entry.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

final class CacheWriteTask implements Runnable {
    private long duration;
    private int key;
    private long timestamp;
    private Object value;

    private CacheWriteTask() {
    }

    CacheWriteTask(byte marker) {
        this();
    }

    /**
     * Must be called before the task is submitted, because run reads these fields and has no other
     * input.
     */
    final synchronized void set(int key, Object value, long duration, long timestamp) {
        this.key = key;
        this.value = value;
        this.duration = duration;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        ExpiringValue entry;
        String separator = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        CacheManager cacheManager = CacheManagerHolder.INSTANCE;
        try {
            // The value itself is not kept in memory; the entry only tracks ttl and timestamp, and
            // the value lives in the file.
            entry = cacheManager.cache.get(this.key);
            if (entry != null) {
                entry.update(null, this.duration, this.timestamp);
            } else {
                entry = new ExpiringValue(null, this.duration, this.timestamp);
                cacheManager.cache.put(this.key, entry);
            }

            int key = this.key;
            if (key != 1100 && key != 1110) {
                // String.valueOf turns a null value into the text "null", which is then written as
                // non-empty content.
                String async = String.valueOf(this.value);
                try {
                    if (FileStore.writeFile(FileStore.buildKey(key), async)) {
                        if (entry != null) {
                            PrefsStore.getInstance().putString2(String.valueOf(key), entry.toMetaJson());
                            Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                                    .append(key).toString());
                        }
                    } else {
                        Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                                .append(key).toString());
                    }
                } catch (Throwable e) {
                    Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(key)
                            .append(separator).append(e.getMessage()).toString());
                }
            }
            // Runs for every key, including 1100 and 1110, whether or not the file write
            // succeeded, so the metadata is always refreshed.
            if (entry != null) {
                PrefsStore.getInstance().putString2(String.valueOf(this.key), entry.toMetaJson());
            }
            return;
        } catch (Throwable e) {
            // fall back to keeping the entry in memory only
            try {
                // Repeats the null-value update so that expiry is still tracked in memory even
                // when the storage steps above threw.
                entry = cacheManager.cache.get(this.key);
                if (entry == null) {
                    entry = new ExpiringValue(null, this.duration, this.timestamp);
                    cacheManager.cache.put(this.key, entry);
                    return;
                }
                entry.update(null, this.duration, this.timestamp);
            } catch (Throwable inner) {
                Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(this.key).append(separator)
                        .append(inner.getMessage()).toString());
            }
            return;
        }
    }
}

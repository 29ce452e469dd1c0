/*
 * Keeps one shared map from integer keys to ExpiringValue entries and decides, for each key, how a
 * new value is stored: in memory with the full entry saved to preferences, in memory only, or
 * written to a file by a background task. put takes a per-key ttl from ConfigCache, falling back
 * to the config default, and routes the value by the mode CachePolicy gives for that key. get
 * answers only from valid in-memory entries and evicts expired ones. restore and getOrLoad rebuild
 * memory entries from preferences metadata and stored files. For keys 1100 and 1110, get and
 * getOrLoad return PackageCollector's cached list, and the entry only supplies expiry.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single shared instance reached through getInstance; the byte-marker constructor only delegates
 * to the private one.
 */
public final class CacheManager {

    private CacheConfig config;
    /**
     * Package-private so CacheWriteTask can update entries from its worker thread, which is why a
     * concurrent map is used.
     */
    final ConcurrentHashMap<Integer, ExpiringValue> cache;

    private CacheManager() {
        this.config = new CacheConfig();
        this.cache = new ConcurrentHashMap();
    }

    CacheManager(byte marker) {
        this();
    }

    public static CacheManager getInstance() {
        return CacheManagerHolder.INSTANCE;
    }

    /**
     * Uses the config item's getLastSent value as the ttl for key. A missing item, a negative
     * value such as -1, or any thrown error all return defaultValue, while zero is accepted as a
     * real ttl.
     */
    private static long getLongConfig(int key, long defaultValue) {
        try {
            SessionStats stats = ConfigCache.fetchData().getItem(key);
            if (stats == null) {
                return defaultValue;
            }
            long last = stats.getLastSent();
            if (last < 0) {
                return defaultValue;
            }
            return last;
        } catch (Throwable th) {
            Logger3.logWarn(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).toString(), th);
            return defaultValue;
        }
    }

    /**
     * Raw lookup with no expiry check, so the result may be null or already expired.
     */
    public final ExpiringValue getEntry(int key) {
        return this.cache.get(key);
    }

    /**
     * Reads the JSON saved under the decimal key string. A null or empty string returns null, and
     * a parse failure is logged and also gives null.
     */
    private static ExpiringValue loadFromStore(String key) {
        try {
            String stored = PrefsStore.getInstance().getString(key, null);
            if (!TextUtils.isEmpty(stored)) {
                return ExpiringValue.fromJson(stored);
            }
        } catch (Throwable th) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
        }
        return null;
    }

    /**
     * Updates the entry in place or inserts a new one, then saves its full JSON (toJson, not the
     * meta form) to preferences. If saving fails, the memory change has already happened and is
     * kept; the failure is only logged.
     */
    private void updateCache(int key, Object value, long duration, long now) {
        try {
            ExpiringValue entry = this.cache.get(key);
            if (entry != null) {
                entry.update(value, duration, now);
            } else {
                entry = new ExpiringValue(value, duration, now);
                this.cache.put(key, entry);
            }
            if (entry != null) {
                PrefsStore.getInstance().putString2(String.valueOf(key), entry.toJson());
            }
        } catch (Throwable th) {
            Logger3.logWarnQuiet("", new StringBuilder("")
                    .append(key).append("").append(th.getMessage()).toString());
        }
    }

    /**
     * Same in-memory update as updateCache, but with no preferences write, so the value is gone
     * once the process ends.
     */
    private void updateMemoryCache(int key, Object value, long duration, long now) {
        try {
            ExpiringValue entry = this.cache.get(key);
            if (entry == null) {
                this.cache.put(key, new ExpiringValue(value, duration, now));
            } else {
                entry.update(value, duration, now);
            }
        } catch (Throwable th) {
            Logger3.logWarnQuiet("", new StringBuilder("")
                    .append(key).append("").append(th.getMessage()).toString());
        }
    }

    /**
     * The file holds the value and preferences hold its ttl and timestamp, so both must be
     * present. Empty file content returns null and leaves the metadata alone. Missing or expired
     * metadata deletes both the file and the preferences key.
     */
    private Object loadFromDisk(int key) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            String cacheKey = FileStore.buildKey(key);
            String content = FileStore.readStoredText(cacheKey);
            if (TextUtils.isEmpty(content)) {
                Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(key).toString());
                return null;
            }
            ExpiringValue entry = loadFromStore(String.valueOf(key));
            if (entry == null || !entry.isValid()) {
                // stale or missing metadata: drop the stored content
                FileStore.deleteFile(cacheKey);
                PrefsStore.getInstance().remove2(String.valueOf(key));
                Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(key).toString());
                return null;
            }
            // The restored entry keeps the stored ttl and timestamp rather than the current time,
            // so expiry still counts from the original write.
            ExpiringValue existing = this.cache.get(key);
            if (existing != null) {
                existing.update(content, entry.ttl, entry.timestamp);
            } else {
                this.cache.put(key, new ExpiringValue(content, entry.ttl, entry.timestamp));
            }
            Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).toString());
            return content;
        } catch (Throwable th) {
            Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return null;
        }
    }

    /**
     * Routing by mode: 0, 1 and any unknown mode go to updateCache; 2 goes to a background file
     * write; 3 and 4 stay in memory only. For example, mode 4 with a ttl of 60000 puts the value
     * in the map and writes nothing to preferences.
     */
    public final void put(int key, Object value) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            long now = System.currentTimeMillis();
            int mode = CachePolicy.getMode(key);
            long ttl = getLongConfig(key, this.config.defaultTtl);

            if (mode == 0) {
                updateCache(key, value, ttl, now);
                return;
            }
            // For the package-list keys in mode 2, expiry is recorded in memory and in preferences
            // before the task is queued, so it exists even if the pool rejects the task.
            if ((key == 1100 || key == 1110) && mode == 2) {
                ExpiringValue entry = this.cache.get(key);
                if (entry == null) {
                    this.cache.put(key, new ExpiringValue(null, ttl, now));
                } else {
                    entry.update(null, ttl, now);
                }
                PrefsStore.getInstance().putString2(String.valueOf(key),
                        new ExpiringValue(null, ttl, now).toMetaJson());
            }
            switch (mode) {
                case 1:
                    updateCache(key, value, ttl, now);
                    return;
                case 2:
                    // persist asynchronously on a worker thread
                    try {
                        // The task gets its own copy of key, value, ttl and now. If the pool
                        // refuses it, the refusal is only logged; for other keys nothing is then
                        // stored at all.
                        CacheWriteTask task = new CacheWriteTask((byte) 0);
                        task.set(key, value, ttl, now);
                        if (!ThreadPoolManager.getInstance().execute(task, TaskPriority.CACHE_WRITE)) {
                            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                                    .append(key).toString());
                            return;
                        }
                        return;
                    } catch (Throwable th) {
                        Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                                .append(key).append(tag).append(th.getMessage()).toString());
                        return;
                    }
                case 3:
                case 4:
                    updateMemoryCache(key, value, ttl, now);
                    return;
                default:
                    updateCache(key, value, ttl, now);
                    return;
            }
        } catch (Throwable th) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).append(tag).append(th.getMessage()).toString());
        }
    }

    /**
     * Never reads disk; callers that need stored data use restore or getOrLoad. A valid entry
     * whose value (or list) is empty gives null without being evicted.
     */
    public final Object get(int key) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            ExpiringValue entry = this.cache.get(key);
            if (entry != null && entry.isValid()) {
                String tagDebug = XorStringCodec._se_v1("").intern();
                String fmtGet = XorStringCodec._se_v1("").intern();
                // For these keys the entry's own value is ignored; its validity only gates the
                // list held by PackageCollector.
                if (1100 == key || 1110 == key) {
                    List<PackageInfo2> list = PackageCollector.getCachedList(key);
                    if (SsidUtils.isNotEmpty(list)) {
                        Logger3.logDebug(tag, new StringBuilder(fmtGet)
                                .append(key).append(tagDebug).toString());
                        return list;
                    }
                } else {
                    Object value = entry.getValue();
                    if (SsidUtils.isNotEmpty(value)) {
                        Logger3.logDebug(tag, new StringBuilder(fmtGet)
                                .append(key).append(tagDebug).toString());
                        return value;
                    }
                }
            } else if (entry != null && !entry.isValid()) {
                // An expired entry is removed. For the package-list keys, the collector's cache is
                // also reset, so an expired list is not served through another path.
                this.cache.remove(Integer.valueOf(key));
                if (1100 == key || 1110 == key) {
                    PackageCollector.resetCache(String.valueOf(key));
                }
            }
            return null;
        } catch (Throwable th) {
            Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
            return null;
        }
    }

    /**
     * Puts the full stored entry back into the map when it is valid and its value is non-empty. A
     * missing or expired entry removes the preferences key, while a valid but empty one returns
     * null and leaves preferences as they are.
     */
    public final Object restore(int key) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            ExpiringValue entry = loadFromStore(String.valueOf(key));
            if (entry != null && entry.isValid()) {
                Object value = entry.getValue();
                if (SsidUtils.isNotEmpty(value)) {
                    this.cache.put(key, entry);
                    Logger3.logDebug(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(key).append(XorStringCodec._se_v1("").intern()).toString());
                    return value;
                }
            } else {
                PrefsStore.getInstance().remove2(String.valueOf(key));
            }
        } catch (Throwable th) {
            Logger3.logWarnQuiet(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).append(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
        }
        return null;
    }

    /**
     * Other keys are loaded from their file through loadFromDisk. The package-list keys need valid
     * preferences metadata and a non-empty collector list. The memory entry then gets a null value
     * with the stored ttl and timestamp, so later get calls check expiry and read the list again.
     */
    public final Object getOrLoad(int key) {
        Object result;
        String tag = XorStringCodec._se_v1("").intern();
        String fmtLoad = XorStringCodec._se_v1("").intern();
        try {
            if (key != 1100 && key != 1110) {
                result = loadFromDisk(key);
            } else {
                ExpiringValue entry = loadFromStore(String.valueOf(key));
                if (entry != null && entry.isValid()) {
                    List<PackageInfo2> list = PackageCollector.getCachedList(key);
                    // A null list and an empty list are logged with different text, but both give
                    // a null result and leave the memory entry unchanged.
                    if (list == null || list.isEmpty()) {
                        Logger3.logWarnQuiet(fmtLoad, new StringBuilder(XorStringCodec._se_v1("").intern())
                                .append(key).append(XorStringCodec._se_v1("").intern())
                                .append(list == null ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern())
                                .toString());
                        result = null;
                    } else {
                        ExpiringValue existing = this.cache.get(key);
                        if (existing != null) {
                            existing.update(null, entry.ttl, entry.timestamp);
                        } else {
                            this.cache.put(key, new ExpiringValue(null, entry.ttl, entry.timestamp));
                        }
                        Logger3.logDebug(fmtLoad, new StringBuilder(XorStringCodec._se_v1("").intern())
                                .append(key).append(tag).append(list.size()).toString());
                        result = list;
                    }
                } else {
                    Logger3.logWarnQuiet(fmtLoad, new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(key).toString());
                    // Invalid or missing metadata clears the collector's cached list so it cannot
                    // outlive its expiry.
                    PackageCollector.resetCache(String.valueOf(key));
                    result = null;
                }
            }
            String fmtFinish = XorStringCodec._se_v1("").intern();
            if (result != null) {
                Logger3.logDebug(fmtLoad, new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(key).append(fmtFinish).toString());
            } else {
                Logger3.logDebug(fmtLoad, new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(key).append(fmtFinish).toString());
            }
            return result;
        } catch (Throwable th) {
            Logger3.logWarnQuiet(fmtLoad, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(key).append(tag).append(th.getMessage()).toString());
            return null;
        }
    }
}

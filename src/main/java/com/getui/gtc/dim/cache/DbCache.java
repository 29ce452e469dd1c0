/*
 * Serves expiry intervals, in milliseconds, that decide whether a cached entry is stale, and wraps
 * reads and writes of a database-backed cache table. The singleton, built once through Holder,
 * initialises the database and refreshes the table's device info; a failure there is only logged.
 * Interval lookups check the in-memory values map first and fall back to the table, remembering
 * missing results too. isExpired takes the interval from a switch-controlled per-caller value,
 * else a remembered value, else a fixed default per key, and compares it with the entry's age.
 */
package com.getui.gtc.dim.cache;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.db.DbManager;
import com.getui.gtc.dim.Caller;
import com.getui.gtc.dim.db.CacheDb;
import com.getui.gtc.dim.db.CacheTable;
import com.getui.gtc.logupload.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库缓存
 *
 */
public final class DbCache {
    /**
     * Memo of intervals keyed by name or by name plus caller suffix; a key mapped to null records
     * that the table had no value, so later reads skip the database.
     */
    public final Map<String, Long> values = new HashMap<>();

    /**
     * Runs once, when Holder is first loaded; the whole body is wrapped so a database failure is
     * logged instead of breaking the initialisation of Holder.
     */
    private DbCache() {
        try {
            Context context = GtcProvider.context();
            DbManager.init(context, CacheDb.class, CacheTable.class);
            CacheTable cacheTable = DbManager.getTable(CacheDb.class, CacheTable.class);
            cacheTable.refreshDeviceInfo();
        } catch (Throwable e) {
            Logger2.log(e);
        }
    }

    /**
     * Returns null for a null or empty key without touching the database; otherwise the lookup is
     * left to the table.
     */
    public static CacheEntry getEntry(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        CacheTable table = DbManager.getTable(CacheDb.class, CacheTable.class);
        return table.loadValue(key);
    }

    /**
     * Returns false for a null or empty key; otherwise returns whatever the table reports for the
     * write.
     */
    public static boolean saveEntry(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            CacheTable table = DbManager.getTable(CacheDb.class, CacheTable.class);
            return table.saveValue(key, value);
        }
        return false;
    }

    /**
     * Reads through the memo: the first lookup of a key goes to the table and stores the result,
     * null included, so later calls are served from values until putValue overwrites it. A stored
     * value that is not a Long makes the cast fail; the error is logged and null returned.
     */
    private Long getLong(String key) {
        Long result;
        try {
            if (!values.containsKey(key)) {
                // make sure the singleton and its table are initialised
                Holder.getInstance();
                CacheEntry entry = DbCache.getEntry(key);
                result = (Long) (entry != null ? entry.value : null);
                Logger2.log(new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(key)
                        .append(XorStringCodec._se_v1("").intern())
                        .append(result)
                        .toString());
                values.put(key, result);
            } else {
                result = values.get(key);
            }
        } catch (Throwable e) {
            // Nothing is written to values on this path, so the next call for the same key tries
            // the table again.
            Logger2.log(XorStringCodec._se_v1("").intern(), e);
            result = null;
        }
        return result;
    }

    /**
     * Returns the built-in interval in milliseconds for a recognised key and 0 for any other key;
     * with 0, isExpired treats an entry as stale once any time has passed since it was stored.
     */
    private static long getExpiry(String key) {
        long expiry = 0;
        // keys are matched by hash first, then by their full name
        switch (key.hashCode()) {
            case 320892099:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    // 5 * 1000 = 5,000 ms, five seconds.
                    expiry = 5 * 1000L;
                }
                break;
            case 320894021:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320894022:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320894982:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320894983:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320894984:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320894985:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320895943:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320895944:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320895945:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320895946:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320896904:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320896905:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 5 * 1000L;
                }
                break;
            case 320919007:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    // 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours.
                    expiry = 6 * 60 * 60 * 1000L;
                }
                break;
            case 320919008:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 6 * 60 * 60 * 1000L;
                }
                break;
            case 320919009:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 6 * 60 * 60 * 1000L;
                }
                break;
            case 320919011:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 6 * 60 * 60 * 1000L;
                }
                break;
            case 1672919129:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672919131:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672919132:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672920090:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672920092:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672920093:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672921051:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672921052:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672922012:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672922973:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672922974:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672923934:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672923936:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672923937:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672924895:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            case 1672925856:
                if (key.equals(XorStringCodec._se_v1("").intern())) {
                    expiry = 24 * 60 * 60 * 1000L;
                }
                break;
            default:
                break;
        }
        return expiry;
    }

    /**
     * With a caller name, reads that caller's interval directly; with an empty caller, combines
     * the intervals of the callers enabled in the mask. The lookup key is key plus separator plus
     * caller name, the same form getLong memoises.
     */
    public final Long getValue(String key, String caller) {
        String separator = XorStringCodec._se_v1("").intern();
        if (TextUtils.isEmpty(caller)) {
            SwitchConfig switchConfig = SwitchConfig.getInstance();
            int callerMask = switchConfig.getCallerMask();
            Long result = null;
            // A key without an interval config yields null, as does a mask in which no caller is
            // switched on.
            IntervalConfig config = IntervalConfig.forKey(key);
            if (config != null) {
                for (Caller tempCaller : Caller.values()) {
                    if (tempCaller.containAt(callerMask)) {
                        Boolean switchOpen = switchConfig.lookupSwitch(config.name, tempCaller.name());
                        Long value = getLong(key + separator + tempCaller.name());
                        Logger2.log(new StringBuilder(XorStringCodec._se_v1("").intern())
                                .append(key)
                                .append(XorStringCodec._se_v1("").intern())
                                .append(tempCaller)
                                .append(XorStringCodec._se_v1("").intern())
                                .append(switchOpen)
                                .append(XorStringCodec._se_v1("").intern())
                                .append(value)
                                .toString());

                        // A null switch counts as on. Example: enabled callers holding 60,000 and
                        // 30,000 give 30,000; a switched-off caller is skipped even when its value
                        // is smaller.
                        if (switchOpen == null || switchOpen) {
                            // an enabled caller without a stored value means no interval at all
                            if (value == null) {
                                return null;
                            }
                            if (result == null || value < result) {
                                result = value;
                            }
                        }
                    }
                }
            }
            return result;
        } else {
            // Caller.valueOf throws IllegalArgumentException for a name that matches no constant,
            // and nothing here catches it.
            return getLong(key + separator + Caller.valueOf(caller).name());
        }
    }

    /**
     * Ignores a null or empty key and writes only to the in-memory map, not the table; since
     * getLong checks this map first, the value overrides what the database holds for later
     * lookups.
     */
    public final void putValue(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        values.put(key, value);
        Logger2.log(new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(key)
                .append(XorStringCodec._se_v1("").intern())
                .append(value)
                .toString());
    }

    /**
     * cache must be non-null because its time is read at the end. The interval is chosen in this
     * order: the switch-derived value, then a remembered value for keyword, then one stored under
     * a fallback key, then getExpiry's default.
     */
    public final boolean isExpired(CacheEntry cache, String keyword) {
        long now = System.currentTimeMillis();
        long defaultExpiry = getExpiry(keyword);

        Long memCacheValue = values.get(keyword);
        if (memCacheValue == null) {
            memCacheValue = values.get(XorStringCodec._se_v1("").intern());
        }

        long expiry;
        if (memCacheValue != null) {
            expiry = memCacheValue;
        } else {
            expiry = defaultExpiry;
        }

        Long switchValue = null;
        // Bit value 2 of the switch flags enables the per-caller lookup; when it is clear, only
        // the remembered or default interval applies.
        if ((SwitchConfig.getInstance().getFlags() & 2) != 0) {
            IntervalConfig config = IntervalConfig.forKey(keyword);
            if (config != null) {
                // A null caller takes the combined path of getValue, so the smallest interval
                // among enabled callers wins, or null if any enabled caller has none.
                switchValue = getValue(config.key, null);
            }
        } else {
            Logger2.log(XorStringCodec._se_v1("").intern());
        }

        if (switchValue != null) {
            expiry = switchValue;
        }

        Logger2.log(new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(keyword).append(XorStringCodec._se_v1("").intern())
                .append(memCacheValue).append(XorStringCodec._se_v1("").intern())
                .append(defaultExpiry).append(XorStringCodec._se_v1("").intern())
                .append(switchValue).append(XorStringCodec._se_v1("").intern())
                .append(expiry)
                .toString()
        );

        // The comparison is strict: with a 5,000 ms interval, an entry stored at time t is still
        // fresh at t + 5,000 and expired at t + 5,001.
        boolean expired = now - cache.time > expiry;
        if (expired) {
            Logger2.warn(XorStringCodec._se_v1("").intern().concat(String.valueOf(keyword)));
        }
        return expired;
    }

    /**
     * Holds the singleton so it is built lazily, with the JVM's thread-safe class initialisation,
     * when Holder is first used, which is also when the database is initialised.
     */
    public static final class Holder {
        private static final DbCache instance = new DbCache();

        public static DbCache getInstance() {
            return instance;
        }
    }
}

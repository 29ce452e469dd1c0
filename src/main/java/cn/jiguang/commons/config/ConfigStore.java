/*
 * Holds runtime settings in three keyed tables: on/off switches, durations as long values and
 * integer limits. It also keeps a whitelist, a blacklist and a timestamp list, all in concurrent
 * collections so threads can read and write without locking. The constructor seeds defaults under
 * encoded keys, setters overwrite entries, and getDuration and getLimit fall back to built-in
 * values when a key has no entry. Whitelist and blacklist are loaded from one delimited string and
 * queried by exact match.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConfigStore {
    /**
     * A missing key reads as off, so isSwitchOn needs no default entry.
     */
    private final Map<String, Boolean> switches = new ConcurrentHashMap<>();
    private final Map<String, Long> durations = new ConcurrentHashMap<>();
    private final Map<String, Integer> limits = new ConcurrentHashMap<>();
    private final List<String> whitelist = new CopyOnWriteArrayList<>();
    private final List<String> blacklist = new CopyOnWriteArrayList<>();
    private final List<Long> timestamps = new CopyOnWriteArrayList<>();

    public ConfigStore() {
        // default switches
        switches.put(XorStringCodec._se_v1("").intern(), false);
        switches.put(XorStringCodec._se_v1("").intern(), false);
        switches.put(XorStringCodec._se_v1("").intern(), false);

        // default durations
        durations.put(XorStringCodec._se_v1("").intern(), 800000L);
        durations.put(XorStringCodec._se_v1("").intern(), 800000L);
        durations.put(XorStringCodec._se_v1("").intern(), 800000L);
        durations.put(XorStringCodec._se_v1("").intern(), 3600000L);
        durations.put(XorStringCodec._se_v1("").intern(), 240000L);

        // default limits
        limits.put(XorStringCodec._se_v1("").intern(), 20);
        // Limits may be negative, as this -90 default shows; setLimit stores any value unchanged.
        limits.put(XorStringCodec._se_v1("").intern(), -90);
        limits.put(XorStringCodec._se_v1("").intern(), 30);
        limits.put(XorStringCodec._se_v1("").intern(), 800);
    }

    /**
     * Returns a read-only view of the live list, not a copy, so a later setTimestamps shows
     * through to callers still holding it.
     */
    public final List<Long> getTimestamps() {
        return Collections.unmodifiableList(timestamps);
    }

    public final void setLimit(String key, int value) {
        limits.put(key, value);
    }

    public final void setDuration(String key, long value) {
        // Zero or negative durations are dropped and the key keeps its previous value; for example
        // setDuration(k, 0) on a seeded key still leaves 800000.
        if (value > 0) {
            durations.put(key, value);
        }
    }

    public final void setSwitch(String key, boolean enabled) {
        switches.put(key, enabled);
    }

    public final void setTimestamps(List<Long> newList) {
        // Clearing happens before adding, so a null argument throws only after the old entries are
        // gone.
        timestamps.clear();
        timestamps.addAll(newList);
    }

    public final boolean isSwitchOn(String key) {
        Boolean v = switches.get(key);
        // Null-safe unboxing: an absent key yields false instead of a NullPointerException.
        return v != null && v;
    }

    public final long getDuration(String key) {
        Long v = durations.get(key);
        // The stored value wins; the chain below only serves keys with no entry, returning their
        // built-in value, and any other key yields 0.
        if (v != null) return v;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 800000L;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 800000L;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 800000L;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 3600000L;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 240000L;
        else return 0L;
    }

    public final int getLimit(String key) {
        Integer v = limits.get(key);
        // Same lookup as getDuration: stored value first, then the built-in value for known
        // encoded keys, else 0.
        if (v != null) return v;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return -90;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 20;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 30;
        else if (XorStringCodec._se_v1("").intern().equals(key)) return 800;
        else return 0;
    }

    public final void setWhitelist(String list) {
        // Clearing first means a null or empty string leaves the whitelist empty.
        whitelist.clear();
        if (list != null && !list.isEmpty()) {
            // String.split treats the delimiter as a regular expression and drops trailing empty
            // pieces; empty pieces in the middle are filtered by the check below.
            String[] arr = list.split(XorStringCodec._se_v1("").intern());
            for (String s : arr) {
                if (!android.text.TextUtils.isEmpty(s))
                    whitelist.add(s);
            }
        }
    }

    public final boolean isInWhitelist(String name) {
        if (android.text.TextUtils.isEmpty(name)) return false;
        // Only the query is trimmed; stored entries keep whatever spacing they had in the source
        // string.
        return whitelist.contains(name.trim());
    }

    public final void setBlacklist(String list) {
        // Mirrors setWhitelist: cleared first, then filled from the delimited string without empty
        // pieces.
        blacklist.clear();
        if (list != null && !list.isEmpty()) {
            String[] arr = list.split(XorStringCodec._se_v1("").intern());
            for (String s : arr) {
                if (!android.text.TextUtils.isEmpty(s))
                    blacklist.add(s);
            }
        }
    }

    public final boolean isInBlacklist(String name) {
        if (android.text.TextUtils.isEmpty(name)) return false;
        return blacklist.contains(name.trim());
    }

    @Override
    public final String toString() {
        // Timestamps are left out of this text.
        return XorStringCodec._se_v1("").intern() + switches + XorStringCodec._se_v1("").intern() + durations +
                XorStringCodec._se_v1("").intern() + limits +
                XorStringCodec._se_v1("").intern() + whitelist +
                XorStringCodec._se_v1("").intern() + blacklist + '}';
    }
}

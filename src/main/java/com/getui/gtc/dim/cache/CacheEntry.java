package com.getui.gtc.dim.cache;

/** A cached value and the time it was stored. */
public final class CacheEntry {
    public Object value;
    public final long time;

    public CacheEntry(Object value, long time) {
        this.value = value;
        this.time = time;
    }
}

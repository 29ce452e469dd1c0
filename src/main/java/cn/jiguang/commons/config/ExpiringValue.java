package cn.jiguang.commons.config;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A cached value with its lifetime (ttl, ms) from its timestamp; a ttl of 0 or less never expires.
 * FrequencyLimiter keeps its per-code call state in the same class (stamp, retryCount, flushed).
 */
public final class ExpiringValue {
    volatile Object value;
    volatile long ttl;
    volatile long timestamp;
    // call state of FrequencyLimiter
    long stamp;
    int retryCount;
    final AtomicBoolean flushed = new AtomicBoolean(false);

    ExpiringValue() {
    }

    ExpiringValue(Object value, long ttl, long timestamp) {
        update(value, ttl, timestamp);
    }

    final synchronized void update(Object value, long ttl, long timestamp) {
        this.value = value;
        this.ttl = ttl;
        this.timestamp = timestamp;
    }

    final Object getValue() {
        return value;
    }

    final boolean isValid() {
        return ttl <= 0 || Math.abs(System.currentTimeMillis() - timestamp) < ttl;
    }

    /** The lifetime and time alone (the value is stored apart). */
    final String toMetaJson() {
        try {
            return new JSONObject().put("ttl", ttl).put("timestamp", timestamp).toString();
        } catch (Throwable e) {
            return "{}";
        }
    }

    final String toJson() {
        try {
            JSONObject json = new JSONObject().put("ttl", ttl).put("timestamp", timestamp);
            if (value != null) {
                json.put("value", String.valueOf(value));
            }
            return json.toString();
        } catch (Throwable e) {
            return "{}";
        }
    }

    static ExpiringValue fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new ExpiringValue(json.has("value") ? json.optString("value") : null, json.optLong("ttl"), json.optLong("timestamp"));
        } catch (Throwable e) {
            return null;
        }
    }
}

/*
 * Every method forwards its arguments unchanged to the object returned by c.a() and adds no checks
 * or state of its own. The four limit constants are copied from c's fields once, when this class
 * is initialised.
 */
package cn.jiguang.cache;

import android.content.Context;

import cn.jiguang.am.c;

// The named face of am/c, the daily traffic counter: requests and bytes per host and type, checked
// against the limits the remote config stores (Setting.settingLongFromConstantA..D).
public class TrafficManager {
    public static final long maxCount = c.maxCount;
    public static final long maxBytes = c.maxBytes;
    public static final long maxSecondaryCount = c.maxSecondaryCount;
    public static final long maxSecondaryBytes = c.maxSecondaryBytes;

    /**
     * The instance has no fields; it exists only to give callers an object on which to call the
     * forwarding methods.
     */
    private static final TrafficManager instance = new TrafficManager();

    public static TrafficManager getInstance() {
        return instance;
    }

    public void recordUpload(String key, String field, long size) {
        c.a().b(key, field, size);
    }

    public void recordDownload(String key, String field, long size) {
        c.a().a(key, field, size);
    }

    public void recordPartial(String key, String field, long size) {
        c.a().c(key, field, size);
    }

    public void mergeRecord(String data) {
        c.a().a(data);
    }

    public void loadConfig(boolean force) {
        c.a().a(force);
    }

    public boolean isWithinRequestLimit(Context context) {
        return c.a().a(context);
    }

    public boolean isWithinSecondaryLimit(Context context) {
        return c.a().b(context);
    }

    public void checkDailyUpload() {
        c.a().b();
    }
}

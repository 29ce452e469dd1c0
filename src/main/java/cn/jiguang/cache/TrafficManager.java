package cn.jiguang.cache;

import android.content.Context;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;

// Counts the day's requests and bytes per connection key and checks them against the limits that the
// remote config stores (Setting.settingLongFromConstantA..D).
public class TrafficManager {
    public static final long maxCount = 3000L;
    public static final long maxBytes = 10L * 1024 * 1024;
    public static final long maxSecondaryCount = 1000L;
    public static final long maxSecondaryBytes = 5L * 1024 * 1024;

    private static final TrafficManager instance = new TrafficManager();
    private final Map<String, long[]> records = new HashMap<>();
    private String day = today();
    private long requests;
    private long bytes;
    private boolean configLoaded;

    public static TrafficManager getInstance() {
        return instance;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private void rollDay() {
        String now = today();
        if (!now.equals(day)) {
            day = now;
            records.clear();
            requests = 0;
            bytes = 0;
        }
    }

    private synchronized void record(String key, String field, long size, int slot) {
        rollDay();
        String k = key + "|" + field;
        long[] r = records.get(k);
        if (r == null) {
            r = new long[3];
            records.put(k, r);
        }
        r[slot] += size;
        requests++;
        bytes += size;
    }

    public void recordUpload(String key, String field, long size) {
        record(key, field, size, 0);
    }

    public void recordDownload(String key, String field, long size) {
        record(key, field, size, 1);
    }

    public void recordPartial(String key, String field, long size) {
        record(key, field, size, 2);
    }

    // Adds the counts another process sent as JSON {key: bytes}.
    public synchronized void mergeRecord(String data) {
        if (data == null || data.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                record(k, "", json.optLong(k), 2);
            }
        } catch (Throwable ignored) {
        }
    }

    public synchronized void loadConfig(boolean reload) {
        if (reload) configLoaded = false;
        configLoaded = true;
    }

    public synchronized boolean isWithinRequestLimit(Context context) {
        rollDay();
        long limitCount = context == null ? maxCount : PrefsStore.get(context, Setting.settingLongFromConstantA());
        long limitBytes = context == null ? maxBytes : PrefsStore.get(context, Setting.settingLongFromConstantB());
        return requests < limitCount && bytes < limitBytes;
    }

    public synchronized boolean isWithinSecondaryLimit(Context context) {
        rollDay();
        long limitCount = context == null ? maxSecondaryCount : PrefsStore.get(context, Setting.settingLongFromConstantC());
        long limitBytes = context == null ? maxSecondaryBytes : PrefsStore.get(context, Setting.settingLongFromConstantD());
        return requests < limitCount && bytes < limitBytes;
    }

    public synchronized void checkDailyUpload() {
        rollDay();
    }
}

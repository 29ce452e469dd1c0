/*
 * Keeps daily traffic totals for network calls: a request count and upload and download byte sums
 * in two buckets, one primary and one secondary, chosen by a marker in the hostname. Request and
 * response hooks build a TrafficRecord and pass it to handOn, which either forwards it with
 * ActionSender in the main process or merges it through a(String). a(String) adds the values to
 * the counters and to today's JSON file. The counters, which persist in PrefsStore, are checked
 * against static limits; crossing a limit pauses connections or stops sessions. b() uploads
 * yesterday's file once 24 hours pass, and c() and b(String) carry counters and limits between
 * processes as JSON.
 */
package cn.jiguang.am;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control2.SessionDispatcher;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.DayNumber;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.control3.f;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance, reached through a(); the private constructor runs once, inside the holder class
 * at the end of the file. File merges and the yesterday upload run under the c.class lock, and day
 * resets under the instance lock.
 */
public class c {
    /**
     * Default daily limits; a(boolean) and b(String) replace them only with values greater than
     * zero. The primary byte default is 300 * 1024 * 1024 = 314,572,800 bytes.
     */
    public static long maxCount = 7000;
    public static long maxSecondaryCount = 3000;
    public static long maxBytes = 300 * 1024 * 1024;
    public static long maxSecondaryBytes = 100 * 1024 * 1024;
    /**
     * Parsed contents of today's stats file, cached by loadTodayStats; null means it has not been
     * read yet, or the read failed.
     */
    private JSONObject todayStats;
    private Context appContext;
    /**
     * Day number last applied by resetIfNewDay; while 0 it falls back to the value stored in
     * PrefsStore.
     */
    private long day;
    /**
     * Stays null until a(boolean) first gets past its feature check; after that, only a forced
     * call reloads limits and counters.
     */
    private Boolean loaded;
    public static String action = "";
    private long downBytes;
    private long secondaryUpBytes;
    private long secondaryDownBytes;
    private long secondaryCount;
    private long count;
    private long upBytes;
    /**
     * Throttle for addCounts: its f.i calls, the lastLogTime update and checkLimits run only after
     * at least logInterval (3000) ms have passed since the last such run.
     */
    private long lastLogTime = 0;
    private long logInterval = 3000;

    private c() {
        // appContext must be set before a(false) runs, because a(false) reads PrefsStore through
        // it.
        appContext = cn.jiguang.aw.d.a();
        // Non-forced load; because loaded is still null here, this first call reads limits and
        // counters unless the boolOption03 setting is off.
        a(false);
    }

    /**
     * Whole days from second to first, truncated toward zero: a gap of 36 hours gives 1, and a
     * later second date gives a negative number. Any parse failure returns Long.MAX_VALUE, so
     * saveStats counts that file as older than 15 days.
     */
    private long daysBetween(String first, String second) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
            Calendar calA = Calendar.getInstance();
            // DateFormat.parse(String) reads only as much text as it needs from the start, so a
            // file name with a suffix after the date still parses.
            calA.setTime(format.parse(first));
            Calendar calB = Calendar.getInstance();
            calB.setTime(format.parse(second));
            return (calA.getTimeInMillis() - calB.getTimeInMillis()) / (24 * 60 * 60 * 1000);
        } catch (Exception ex) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * The holder class is initialised on its first use here, so the JVM builds the instance once,
     * even when several threads call at the same time.
     */
    public static c a() {
        return a.a;
    }

    /**
     * Reads today's stats file, or yesterday's when the flag is set; the day is the date key
     * formatted from the calendar. Any Throwable, such as a missing file, produces a call to f.i
     * and an empty result, which then fails to parse in the callers.
     */
    private String readStats(Context context, boolean yesterday) {
        try {
            Calendar calendar = Calendar.getInstance();
            if (yesterday) {
                // Subtracting from DAY_OF_MONTH rolls back across month and year edges, so the
                // first of a month gives the last day of the previous month.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            SimpleDateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
            String dateKey = format.format(calendar.getTime());
            File dir = new File(context.getFilesDir() + XorStringCodec._se_v1("").intern());
            File file = new File(dir, dateKey + XorStringCodec._se_v1("").intern());
            return FileUtils.readFileText(file);
        } catch (Throwable throwable) {
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable);
            return "";
        }
    }

    /**
     * Adds one report's deltas to a bucket and writes every counter of that bucket to PrefsStore
     * at once, so the stored totals match memory even when the throttle returns early.
     */
    private void addCounts(long bytesFromServer, long uploadDiff, long countDiff, String hostname) {
        // Runs first so that a new day zeroes the counters before this report is added, instead of
        // adding it to yesterday's totals.
        resetIfNewDay();
        // lastLogTime starts at 0, so the first call always passes; later calls at t, t+1000 and
        // t+3500 ms give true, false and true.
        boolean shouldLog = System.currentTimeMillis() - lastLogTime >= logInterval;
        // An empty hostname, or one without the marker, goes to the primary bucket; only hostnames
        // that contain it go to the secondary bucket.
        if (TextUtils.isEmpty(hostname) || !hostname.contains(XorStringCodec._se_v1("").intern())) {
            count += countDiff;
            upBytes += uploadDiff;
            downBytes += bytesFromServer;
            PrefsStore.put(appContext, Setting.trafficCount().setValue(Long.valueOf(count)));
            PrefsStore.put(appContext, Setting.trafficUp().setValue(Long.valueOf(upBytes)));
            PrefsStore.put(appContext, Setting.trafficDown().setValue(Long.valueOf(downBytes)));
            if (!shouldLog) {
                return;
            }
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + downBytes);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + upBytes);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + count);
        } else {
            secondaryCount += countDiff;
            secondaryDownBytes += bytesFromServer;
            secondaryUpBytes += uploadDiff;
            PrefsStore.put(appContext, Setting.trafficCount2().setValue(Long.valueOf(secondaryCount)));
            PrefsStore.put(appContext, Setting.trafficUp2().setValue(Long.valueOf(secondaryUpBytes)));
            PrefsStore.put(appContext, Setting.trafficDown2().setValue(Long.valueOf(secondaryDownBytes)));
            if (!shouldLog) {
                return;
            }
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + secondaryDownBytes);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + secondaryUpBytes);
            f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + secondaryCount);
        }
        lastLogTime = System.currentTimeMillis();
        // Only reached on throttled calls, so a limit crossed inside the 3000 ms window takes
        // effect on a later call after the window, or through a(Context) and b(Context).
        checkLimits();
    }

    /**
     * Writes today's JSON to the file named by today's date key, creating the folder and file when
     * needed; a null object writes an empty text. Only IOException is swallowed here, and other
     * exceptions reach the caller.
     */
    private void saveStats(Context context, JSONObject object) {
        try {
            File dir = new File(context.getFilesDir() + XorStringCodec._se_v1("").intern());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
            String dateKey = format.format(calendar.getTime());
            File file = new File(dir, dateKey + XorStringCodec._se_v1("").intern());
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeFileAtomic(file, object != null ? object.toString() : "");
            File[] files = dir.listFiles();
            // keep only the last 15 days of daily files
            if (files != null && files.length > 15) {
                for (File target : files) {
                    long age = daysBetween(dateKey, target.getName());
                    if (age > 15) {
                        FileUtils.deleteRecursively(target);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Sends one record on. In the main process its JSON goes into a Bundle for ActionSender.send;
     * in any other process it is merged at once through a(String) on the singleton. Any failure,
     * including in toJson, is dropped.
     */
    private void handOn(cn.jiguang.an.StatsRecord report) {
        try {
            Bundle bundle = new Bundle();
            JSONObject json = report.toJson();
            if (cn.jiguang.aw.ProcessHelper.isMainProcess(appContext)) {
                bundle.putString(XorStringCodec._se_v1("").intern(), json.toString());
                cn.jiguang.a.ActionSender.send(appContext, XorStringCodec._se_v1("").intern(), bundle);
            } else {
                c.a().a(json.toString());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps a URL to a short name by testing markers in a fixed order, and the first marker
     * contained wins, so a URL holding several markers gets the earliest one. With no match, a URL
     * with the final prefix gets a fixed name and any other URL is returned as it is. A null url
     * throws NullPointerException.
     */
    private String shortName(String url) {
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            return XorStringCodec._se_v1("").intern();
        }
        return url.startsWith(XorStringCodec._se_v1("").intern())
                ? XorStringCodec._se_v1("").intern()
                : url;
    }

    /**
     * Queues a task with TaskLauncher.execute that reads yesterday's file under the class lock, so
     * it does not overlap the merges done in a(String).
     */
    private void uploadYesterday() {
        cn.jiguang.av.b task = new cn.jiguang.av.b() {
            @Override
            public void a() {
                String prefix = XorStringCodec._se_v1("").intern();
                try {
                    synchronized (c.class) {
                        f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        JSONObject tokenHours = c.this.loadYesterdayStats();
                        f.c(XorStringCodec._se_v1("").intern(), prefix + tokenHours);
                        // Reports only when yesterday's file parsed and holds the required key.
                        // Otherwise the upload time is not updated, so the next b() call past the
                        // 24 hour window tries again.
                        if (tokenHours != null && tokenHours.has(XorStringCodec._se_v1("").intern())) {
                            f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            cn.jiguang.aa.TrafficReporter.report(c.this.appContext, tokenHours, XorStringCodec._se_v1("").intern());
                            // Records the time of the report; b() measures its 24 hour interval
                            // from this value.
                            PrefsStore.put(c.this.appContext, Setting.trafficUploadTime().setValue(Long.valueOf(System.currentTimeMillis())));
                        }
                    }
                } catch (Throwable throwable) {
                    f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable.getMessage());
                }
            }
        };
        cn.jiguang.av.TaskLauncher.execute(XorStringCodec._se_v1("").intern(), task);
    }

    /**
     * Reads the file only while the cache is null. A failed parse returns null and leaves the
     * cache null, so the next call tries the file again.
     */
    private JSONObject loadTodayStats() {
        try {
            if (todayStats == null) {
                String content = readStats(appContext, false);
                todayStats = new JSONObject(content);
            }
            return todayStats;
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Not cached, so every call reads and parses yesterday's file again; null on a missing or bad
     * file.
     */
    private JSONObject loadYesterdayStats() {
        try {
            String content = readStats(appContext, true);
            return new JSONObject(content);
        } catch (Throwable throwable) {
            return null;
        }
    }

    // triggers the limit handlers once a daily count or byte limit is exceeded
    private void checkLimits() {
        // The limits are exclusive: with maxCount at 7000, a count of 7000 passes and 7001 exceeds
        // it. The byte test uses the sum of the upload and download bytes.
        boolean primaryExceeded = count > maxCount || (upBytes + downBytes > maxBytes);
        String tag = XorStringCodec._se_v1("").intern();
        if (primaryExceeded) {
            f.i(tag, XorStringCodec._se_v1("").intern() + (count > maxCount));
            f.i(tag, XorStringCodec._se_v1("").intern() + (upBytes + downBytes > maxBytes));
            // Publishes the counters before pausing, so other processes receive the totals that
            // crossed the limit; c() itself returns early in the main process.
            c();
            ConnectionController.getInstance().pause(appContext);
        }
        // Checked on its own, so both buckets can exceed in one call, and then c() runs twice.
        if (secondaryCount > maxSecondaryCount || (secondaryUpBytes + secondaryDownBytes > maxSecondaryBytes)) {
            f.i(tag, XorStringCodec._se_v1("").intern() + (secondaryCount > maxSecondaryCount));
            f.i(tag, XorStringCodec._se_v1("").intern() + (secondaryUpBytes + secondaryDownBytes > maxSecondaryBytes));
            c();
            SessionDispatcher.getInstance().stopAll(appContext);
        }
    }

    // resets all counters when the stored day differs from the current one
    private void resetIfNewDay() {
        String currentPrefix = XorStringCodec._se_v1("").intern();
        String storedPrefix = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            // A nonzero in-memory day takes precedence; the stored day is used only before the
            // first reset in this process.
            long storedVersion = PrefsStore.get(appContext, Setting.trafficDay()).longValue();
            if (day > 0) {
                storedVersion = day;
            }
            long currentVersion = DayNumber.today();
            // A stored value of 0 means no day was ever recorded, which also forces the first
            // reset.
            if (storedVersion == 0 || storedVersion != currentVersion) {
                f.i(XorStringCodec._se_v1("").intern(), storedPrefix + storedVersion);
                f.i(XorStringCodec._se_v1("").intern(), currentPrefix + currentVersion);
                f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                count = 0;
                downBytes = 0;
                upBytes = 0;
                secondaryCount = 0;
                secondaryDownBytes = 0;
                secondaryUpBytes = 0;
                // The new day is stored before the zeroed counters, and then the in-memory day is
                // updated, so later calls compare against it.
                PrefsStore.put(appContext, Setting.trafficDay().setValue(Long.valueOf(currentVersion)));
                day = currentVersion;
                PrefsStore.put(appContext, Setting.trafficCount().setValue(Long.valueOf(count)));
                PrefsStore.put(appContext, Setting.trafficUp().setValue(Long.valueOf(upBytes)));
                PrefsStore.put(appContext, Setting.trafficDown().setValue(Long.valueOf(downBytes)));
                PrefsStore.put(appContext, Setting.trafficCount2().setValue(Long.valueOf(secondaryCount)));
                PrefsStore.put(appContext, Setting.trafficUp2().setValue(Long.valueOf(secondaryUpBytes)));
                PrefsStore.put(appContext, Setting.trafficDown2().setValue(Long.valueOf(secondaryDownBytes)));
                // The cache is cleared first so that loadTodayStats reads the file for the new
                // date key instead of returning the previous day's object.
                todayStats = null;
                todayStats = loadTodayStats();
            }
        }
    }

    /**
     * Builds one record with a count of 1 from the Bundle values: the URL reduced by shortName,
     * startTime as sent, endTime as received, and the type. Any failure, such as a null URL, drops
     * the record.
     */
    public void a(Bundle bundle) {
        try {
            String url = bundle.getString(XorStringCodec._se_v1("").intern());
            long startTime = bundle.getLong(XorStringCodec._se_v1("").intern());
            long endTime = bundle.getLong(XorStringCodec._se_v1("").intern());
            String type = bundle.getString(XorStringCodec._se_v1("").intern());
            cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(appContext);
            report.setHost(shortName(url));
            report.setType(type);
            report.setSent(startTime);
            report.setReceived(endTime);
            report.setCount(1L);
            handOn(report);
        } catch (Throwable thr) {
        }
    }

    public void a(HttpRequest request, boolean demo) {
        try {
            long body;
            String hostname;
            // In demo mode the whole URL is the host and the size is the length of getParas().
            // Otherwise the URL is split on a separator: the first part is the host, and the size
            // is the byte length of the second part in the platform default charset, or -1 when
            // there is none.
            if (demo) {
                hostname = request.getUrl();
                body = request.getParas().length;
            } else {
                String[] parts = request.getUrl().split(XorStringCodec._se_v1("").intern());
                hostname = parts[0];
                body = parts.length > 1 ? parts[1].getBytes().length : -1;
            }
            b(shortName(hostname), request.getType(), body);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Records response size as received bytes through c(host, type, size), which sets no count. A
     * null or empty body counts as 0; otherwise the size is the byte length in the default
     * charset. Unlike the request hook, no exception is caught here.
     */
    public void a(HttpRequest request, boolean demo, HttpResponse response) {
        String url = demo ? request.getUrl() : request.getUrl().split(XorStringCodec._se_v1("").intern())[0];
        long size = TextUtils.isEmpty(response.getResponseBody()) ? 0 : response.getResponseBody().getBytes().length;
        c(shortName(url), request.getType(), size);
    }

    /**
     * Merges one record's JSON into the counters and today's file, and does nothing while
     * boolOption03 is off. The method lock covers only queuing the task; the merge runs later
     * under the c.class lock.
     */
    public synchronized void a(final String json) {
        if (!PrefsStore.get(appContext, Setting.boolOption03()).booleanValue()) {
            return;
        }
        cn.jiguang.av.TaskLauncher.execute(XorStringCodec._se_v1("").intern(), new cn.jiguang.av.b() {
            @Override
            public void a() {
                String prefix = XorStringCodec._se_v1("").intern();
                try {
                    synchronized (c.class) {
                        // A missing nested value object makes value null, and the
                        // NullPointerException that follows is caught below, so neither the
                        // counters nor the file change.
                        JSONObject item = new JSONObject(json);
                        String key = item.optString(XorStringCodec._se_v1("").intern());
                        JSONObject value = item.optJSONObject(XorStringCodec._se_v1("").intern());
                        String host = value.optString(XorStringCodec._se_v1("").intern());
                        String type = value.optString(XorStringCodec._se_v1("").intern());
                        long calls = value.optLong(XorStringCodec._se_v1("").intern());
                        long argUp = value.optLong(XorStringCodec._se_v1("").intern());
                        long argDown = value.optLong(XorStringCodec._se_v1("").intern());
                        f.c(XorStringCodec._se_v1("").intern(), prefix + item);
                        // Counters are updated before the file merge, so a failure during the
                        // merge still leaves the counters raised.
                        c.this.addCounts(argUp, argDown, calls, host);
                        JSONObject root;
                        JSONArray records;
                        JSONObject existing = c.this.loadTodayStats();
                        // An existing cached object is reused only if it has the records key;
                        // otherwise a new root is built with a fixed field and an empty array.
                        if (existing != null && existing.has(XorStringCodec._se_v1("").intern())) {
                            root = existing;
                            records = root.optJSONArray(XorStringCodec._se_v1("").intern());
                        } else {
                            root = new JSONObject();
                            root.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            records = new JSONArray();
                        }
                        boolean found = false;
                        for (int i = 0; i < records.length(); i++) {
                            JSONObject record = records.optJSONObject(i);
                            if (record == null) {
                                continue;
                            }
                            if (TextUtils.equals(key, record.optString(XorStringCodec._se_v1("").intern()))) {
                                JSONObject data = record.optJSONObject(XorStringCodec._se_v1("").intern());
                                if (data == null) {
                                    continue;
                                }
                                String urlValue = data.optString(XorStringCodec._se_v1("").intern());
                                String tagValue = data.optString(XorStringCodec._se_v1("").intern());
                                long recvValue = data.optLong(XorStringCodec._se_v1("").intern());
                                long sentValue = data.optLong(XorStringCodec._se_v1("").intern());
                                long countValue = data.optLong(XorStringCodec._se_v1("").intern());
                                // Only a record with the same key, host and type is merged, and
                                // its three totals grow by the new values. Example: a stored count
                                // of 2 plus calls of 1 gives 3. The break stops after the first
                                // match.
                                if (TextUtils.equals(host, urlValue) && TextUtils.equals(tagValue, type)) {
                                    data.put(XorStringCodec._se_v1("").intern(), recvValue + argUp);
                                    data.put(XorStringCodec._se_v1("").intern(), sentValue + argDown);
                                    data.put(XorStringCodec._se_v1("").intern(), countValue + calls);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // With no matching record, the whole incoming item gets two extra fields
                        // set to empty text and is appended as a new entry.
                        if (!found) {
                            item.put(XorStringCodec._se_v1("").intern(), "");
                            item.put(XorStringCodec._se_v1("").intern(), "");
                            records.put(item);
                        }
                        root.put(XorStringCodec._se_v1("").intern(), records);
                        // The cache is replaced before saving, so later merges on this day build
                        // on this root even if the file write fails.
                        c.this.todayStats = root;
                        c.this.saveStats(c.this.appContext, c.this.todayStats);
                    }
                } catch (Throwable throwable) {
                    f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + throwable.getMessage());
                }
            }
        });
    }

    /**
     * Records received bytes for a host and type with a count of 1.
     */
    public void a(String host, String type, long size) {
        cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(appContext);
        report.setHost(host);
        report.setType(type);
        report.setReceived(size);
        report.setCount(1L);
        handOn(report);
    }

    /**
     * Loads limits and counters from PrefsStore; without force it runs only once per instance.
     * Each limit is replaced only by a stored value greater than zero, so 0 or a negative value
     * keeps the current limit.
     */
    public void a(boolean force) {
        if (!PrefsStore.get(appContext, Setting.boolOption03()).booleanValue()) {
            return;
        }
        if (!force && loaded != null) {
            return;
        }
        // Set before the loads, so a non-forced call that comes later returns at once even if this
        // one fails part way.
        loaded = true;
        long remoteMax = PrefsStore.get(appContext, Setting.settingLongFromConstantA()).longValue();
        if (remoteMax > 0) {
            maxCount = remoteMax;
        }
        long remoteMaxSize = PrefsStore.get(appContext, Setting.settingLongFromConstantB()).longValue();
        if (remoteMaxSize > 0) {
            maxBytes = remoteMaxSize;
        }
        long secondMax = PrefsStore.get(appContext, Setting.settingLongFromConstantC()).longValue();
        if (secondMax > 0) {
            maxSecondaryCount = secondMax;
        }
        long secondMaxSize = PrefsStore.get(appContext, Setting.settingLongFromConstantD()).longValue();
        if (secondMaxSize > 0) {
            maxSecondaryBytes = secondMaxSize;
        }
        String tag = XorStringCodec._se_v1("").intern();
        f.c(tag, XorStringCodec._se_v1("").intern() + maxCount + XorStringCodec._se_v1("").intern() + maxBytes);
        f.c(tag, XorStringCodec._se_v1("").intern() + maxSecondaryCount + XorStringCodec._se_v1("").intern() + maxSecondaryBytes);
        count = PrefsStore.get(appContext, Setting.trafficCount()).longValue();
        downBytes = PrefsStore.get(appContext, Setting.trafficDown()).longValue();
        upBytes = PrefsStore.get(appContext, Setting.trafficUp()).longValue();
        secondaryCount = PrefsStore.get(appContext, Setting.trafficCount2()).longValue();
        secondaryDownBytes = PrefsStore.get(appContext, Setting.trafficDown2()).longValue();
        secondaryUpBytes = PrefsStore.get(appContext, Setting.trafficUp2()).longValue();
        f.c(tag, XorStringCodec._se_v1("").intern() + count + XorStringCodec._se_v1("").intern() + downBytes + XorStringCodec._se_v1("").intern() + upBytes);
        f.c(tag, XorStringCodec._se_v1("").intern() + secondaryCount + XorStringCodec._se_v1("").intern() + secondaryDownBytes + XorStringCodec._se_v1("").intern() + secondaryUpBytes);
        // Runs after the counters are loaded, so values stored on an earlier day are zeroed before
        // they are used.
        resetIfNewDay();
        // Publishes the loaded counters and limits, which has effect only outside the main
        // process.
        c();
    }

    /**
     * Returns true while the feature is off; otherwise it returns false once the primary count or
     * byte sum exceeds its limit, after a day reset check.
     */
    public boolean a(Context context) {
        if (!PrefsStore.get(appContext, Setting.boolOption03()).booleanValue()) {
            return true;
        }
        resetIfNewDay();
        String suffix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        if (count > maxCount) {
            f.i(tag, XorStringCodec._se_v1("").intern() + maxCount + suffix);
            return false;
        }
        if (upBytes + downBytes > maxBytes) {
            f.i(tag, XorStringCodec._se_v1("").intern() + maxBytes + suffix);
            return false;
        }
        return true;
    }

    /**
     * On the first call, with no stored time, stores now as the baseline, so the first upload
     * comes 24 hours later. Example: with a stored time T, a call at T+23h skips and a call at
     * T+25h uploads.
     */
    public void b() {
        long lastUpload = PrefsStore.get(appContext, Setting.trafficUploadTime()).longValue();
        if (0L == lastUpload) {
            lastUpload = System.currentTimeMillis();
            PrefsStore.put(appContext, Setting.trafficUploadTime().setValue(Long.valueOf(lastUpload)));
        }
        String info = XorStringCodec._se_v1("").intern() + lastUpload + XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        f.c(tag, info);
        long now = System.currentTimeMillis();
        f.c(tag, XorStringCodec._se_v1("").intern() + now);
        // The expression 24 * 3600 * 1000 = 86,400,000 ms fits in an int before it is compared
        // with the long difference.
        if (now - lastUpload < (24 * 3600 * 1000)) {
            f.c(tag, XorStringCodec._se_v1("").intern());
        } else {
            f.c(tag, XorStringCodec._se_v1("").intern());
            uploadYesterday();
        }
    }

    /**
     * Reads the ten fields written by c() and applies only values greater than zero, so a 0 in the
     * JSON never clears a counter. Only memory changes; PrefsStore is not updated. Bad JSON is
     * ignored.
     */
    public void b(String restored) {
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            JSONObject data = new JSONObject(restored);
            f.i(XorStringCodec._se_v1("").intern(), prefix + data);
            long req = data.optLong(XorStringCodec._se_v1("").intern());
            if (req > 0) {
                count = req;
            }
            long up = data.optLong(XorStringCodec._se_v1("").intern());
            if (up > 0) {
                upBytes = up;
            }
            long down = data.optLong(XorStringCodec._se_v1("").intern());
            if (down > 0) {
                downBytes = down;
            }
            long max = data.optLong(XorStringCodec._se_v1("").intern());
            if (max > 0) {
                maxCount = max;
            }
            long maxBytes2 = data.optLong(XorStringCodec._se_v1("").intern());
            if (maxBytes2 > 0) {
                maxBytes = maxBytes2;
            }
            long secondReq = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondReq > 0) {
                secondaryCount = secondReq;
            }
            long secondUp = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondUp > 0) {
                secondaryUpBytes = secondUp;
            }
            long secondDown = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondDown > 0) {
                secondaryDownBytes = secondDown;
            }
            long secondMax = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondMax > 0) {
                maxSecondaryCount = secondMax;
            }
            long secondMaxBytes = data.optLong(XorStringCodec._se_v1("").intern());
            if (secondMaxBytes > 0) {
                maxSecondaryBytes = secondMaxBytes;
            }
        } catch (Throwable thr) {
        }
    }

    /**
     * Records sent bytes for a host and type with a count of 1; a(HttpRequest, boolean) uses it
     * for request sizes.
     */
    public void b(String host, String type, long size) {
        cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(appContext);
        report.setHost(host);
        report.setType(type);
        report.setSent(size);
        report.setCount(1L);
        handOn(report);
    }

    /**
     * Secondary counterpart of a(Context). When a limit is exceeded, it sends a report with code
     * 1409 for the count or 1410 for the bytes along with the message, and then returns false.
     */
    public boolean b(Context context) {
        if (!PrefsStore.get(appContext, Setting.boolOption03()).booleanValue()) {
            return true;
        }
        resetIfNewDay();
        String tag = XorStringCodec._se_v1("").intern();
        String suffix = XorStringCodec._se_v1("").intern();
        String message;
        if (secondaryCount > maxSecondaryCount) {
            message = XorStringCodec._se_v1("").intern() + maxSecondaryCount + suffix;
            f.i(tag, message);
            cn.jiguang.probe.SessionManager.ReportSender.sendReport(context, 1409, message);
            return false;
        }
        if (secondaryUpBytes + secondaryDownBytes > maxSecondaryBytes) {
            message = XorStringCodec._se_v1("").intern() + maxSecondaryBytes + suffix;
            f.i(tag, message);
            cn.jiguang.probe.SessionManager.ReportSender.sendReport(context, 1410, message);
            return false;
        }
        return true;
    }

    // outside the main process, hands the counters and limits on as JSON
    public void c() {
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            // Android names an app's default process after its package, so this return skips the
            // default process.
            if (appContext.getPackageName().equals(cn.jiguang.aw.ProcessHelper.processName(appContext))) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put(XorStringCodec._se_v1("").intern(), count);
            data.put(XorStringCodec._se_v1("").intern(), upBytes);
            data.put(XorStringCodec._se_v1("").intern(), downBytes);
            data.put(XorStringCodec._se_v1("").intern(), maxCount);
            data.put(XorStringCodec._se_v1("").intern(), maxBytes);
            data.put(XorStringCodec._se_v1("").intern(), secondaryCount);
            data.put(XorStringCodec._se_v1("").intern(), secondaryUpBytes);
            data.put(XorStringCodec._se_v1("").intern(), secondaryDownBytes);
            data.put(XorStringCodec._se_v1("").intern(), maxSecondaryCount);
            data.put(XorStringCodec._se_v1("").intern(), maxSecondaryBytes);
            f.i(XorStringCodec._se_v1("").intern(), prefix + data);
            // Sends the ten values together under the static action; b(String) reads the same
            // fields back.
            cn.jiguang.aw.ProcessHelper.sendJson(appContext, action, data.toString());
        } catch (Throwable thr) {
        }
    }

    /**
     * Like a(host, type, size), but sets no count, so response records add bytes without raising
     * the number of calls.
     */
    public void c(String host, String type, long size) {
        cn.jiguang.aq.TrafficRecord report = new cn.jiguang.aq.TrafficRecord(appContext);
        report.setHost(host);
        report.setType(type);
        report.setReceived(size);
        handOn(report);
    }

    /**
     * Holder for the singleton; the JVM creates its field once, on the first call to c.a().
     */
    private static final class a {
        private static final c a = new c();
    }
}

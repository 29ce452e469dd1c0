/*
 * Collects tag and label reports into a per-process JSON cache file and, at most once per 24
 * hours, uploads that file along with a usage count report. report() builds a record and hands it
 * to cacheRecord(), which merges it into the cache on a background task. reportIfDue() compares
 * the stored last-report time with now and, once a day has passed, runs a task that triggers
 * StatReporter.scheduleReport(), uploads and deletes the cached files, then stores the new report
 * time. Both background tasks lock ReportManager.class, so a merge never interleaves with an
 * upload of the same file. init() must run first, because the tasks use the context and cache path
 * it sets.
 */
package cn.jiguang.cache;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.report.base.ReportBase;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.report.text.LabelReport;
import cn.jiguang.report.text.TagReport;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportManager {
    private static String pendingPath = "";
    /**
     * init() appends the process name with the package name removed, so each process of the app
     * gets its own file; package com.example with process com.example:push adds the suffix :push.
     */
    private static String cachePath = "";
    private Context context;

    private ReportManager() {
    }

    private static final class InstanceHolder {
        private static final ReportManager INSTANCE = new ReportManager();
    }

    public static ReportManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only the first call takes effect, so the suffix is appended to cachePath once; the
     * application context is kept so the singleton holds no short-lived component.
     */
    public void init(Context ctx) {
        if (this.context == null) {
            this.context = ctx.getApplicationContext();
            cachePath += AppUtils.getProcessName(this.context).replace(this.context.getPackageName(), "");
        }
    }

    public void reportIfDue() {
        // A stored zero means no report time exists yet; now is saved instead, so the first upload
        // comes a full day after the first call rather than at once.
        long lastReportTime = PrefsStore.get(this.context, Setting.settingLong30()).longValue();
        if (0 == lastReportTime) {
            lastReportTime = System.currentTimeMillis();
            PrefsStore.put(this.context, Setting.settingLong30().setValue(Long.valueOf(lastReportTime)));
        }
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours; a stored time of 1,000 with now at 86,400,999 gives 86,399,999,
        // so the method only logs and returns.
        if (now - lastReportTime < 86400000) {
            String tag = XorStringCodec._se_v1("").intern();
            Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        final long lastReportTime2 = lastReportTime;
        Task reportTask = new Task() {
            // Uploads a file only if it parses and has the expected key, deleting it right after;
            // a file failing the check stays on disk and is only logged.
            private void processCachedFile(String filePath) {
                JSONObject jsonObject = FileUtils.parseJsonObject(filePath);
                String tag2 = XorStringCodec._se_v1("").intern();
                if (jsonObject != null && jsonObject.has(XorStringCodec._se_v1("").intern())) {
                    Logger2.debug(tag2, new StringBuilder(XorStringCodec._se_v1("").intern()).append(filePath).toString());
                    SessionController.reportJsonWithTag(ReportManager.this.context, jsonObject, XorStringCodec._se_v1("").intern());
                    FileUtils.deletePrivate(filePath);
                    return;
                }
                Logger2.debug(tag2, new StringBuilder(XorStringCodec._se_v1("").intern()).append(filePath).toString());
            }

            @Override
            public void run() {
                try {
                    // Same lock as cacheRecord(), so no record is merged into the file between its
                    // upload and its deletion.
                    synchronized (ReportManager.class) {
                        StatReporter.scheduleReport(ReportManager.this.context, lastReportTime2, 86400000L);
                        processCachedFile(ReportManager.cachePath);
                        processCachedFile(ReportManager.pendingPath);
                        // Stored only after both files are handled; if anything above throws, the
                        // old time stays and the next reportIfDue() call tries again.
                        PrefsStore.put(ReportManager.this.context, Setting.settingLong30().setValue(Long.valueOf(System.currentTimeMillis())));
                    }
                } catch (Throwable th) {
                    String tag2 = XorStringCodec._se_v1("").intern();
                    Logger2.warn(tag2, new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
                }
            }
        };
        TaskExecutor.execute(XorStringCodec._se_v1("").intern(), reportTask);
    }

    /**
     * A false option flag drops the report silently, while a missing context, type or value is
     * logged with the type. One fixed type value yields a TagReport; any other yields a
     * LabelReport.
     */
    public void report(Context context, String value, String type) {
        if (context != null && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
            if (!PrefsStore.get(context, Setting.boolOption18()).booleanValue()) {
                return;
            }
            ReportBase reportBase = TextUtils.equals(type, XorStringCodec._se_v1("").intern()) ? new TagReport(context, value) : new LabelReport(context, value);
            cacheRecord(reportBase);
            return;
        }
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.warn(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(type).toString());
    }

    /**
     * Reads the cache file, updates or appends, then writes the whole object back. Any exception
     * is caught and logged, so that record is lost, not retried.
     */
    private void cacheRecord(final ReportBase reportBase) {
        Task updateTask = new Task() {
            @Override
            public void run() {
                boolean found;
                String tag = XorStringCodec._se_v1("").intern();
                try {
                    synchronized (ReportManager.class) {
                        JSONObject reportObj = reportBase.toJson();
                        String label = reportObj.optString(XorStringCodec._se_v1("").intern());
                        long time = reportObj.optLong(XorStringCodec._se_v1("").intern());
                        String accesskey = reportObj.optJSONObject(XorStringCodec._se_v1("").intern()).optString(XorStringCodec._se_v1("").intern());
                        Logger2.debug(XorStringCodec._se_v1("").intern(), tag + reportObj);
                        JSONObject cache = FileUtils.parseJsonObject(ReportManager.cachePath);
                        JSONArray reports = null;
                        // A missing or unparsable file, or one without the report array, is
                        // replaced by a fresh object with one fixed field and an empty array.
                        if (cache != null && cache.has(XorStringCodec._se_v1("").intern())) {
                            reports = cache.optJSONArray(XorStringCodec._se_v1("").intern());
                        } else {
                            cache = new JSONObject();
                            cache.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            reports = new JSONArray();
                        }
                        // Bump the count of a same-day entry with matching label and key, else append the record
                        int i = 0;
                        while (true) {
                            if (i >= reports.length()) {
                                found = false;
                                break;
                            }
                            JSONObject existing = reports.optJSONObject(i);
                            if (existing != null && TextUtils.equals(label, existing.optString(XorStringCodec._se_v1("").intern()))) {
                                long oldTime = existing.optLong(XorStringCodec._se_v1("").intern());
                                JSONObject key = existing.optJSONObject(XorStringCodec._se_v1("").intern());
                                if (key != null && TextUtils.equals(accesskey, key.optString(XorStringCodec._se_v1("").intern()))) {
                                    int count = key.optInt(XorStringCodec._se_v1("").intern());
                                    // Example: an entry with count 2 on day D and a new record
                                    // with the same label and key on day D gives count 3 and no
                                    // new entry; on day D+1 the record is appended. A non-matching
                                    // entry does not stop the loop.
                                    if (CommonUtils.isSameDay(time, oldTime)) {
                                        found = true;
                                        key.put(XorStringCodec._se_v1("").intern(), count + 1);
                                        break;
                                    }
                                }
                            }
                            i++;
                        }
                        if (!found) {
                            reports.put(reportObj);
                        }
                        cache.put(XorStringCodec._se_v1("").intern(), reports);
                        FileUtils.writeToPrivate(ReportManager.cachePath, cache);
                    }
                } catch (Throwable th) {
                    Logger2.warn(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.getMessage()).toString());
                }
            }
        };
        TaskExecutor.execute(XorStringCodec._se_v1("").intern(), updateTask);
    }
}

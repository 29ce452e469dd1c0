/*
 * Aggregates performance reports in memory, writes them out to record files, and sends previously
 * written files onward. addRecord folds each PerfReport into a two-level map. The outer key is
 * report type plus channel, and the inner key comes from RecordFileUtil.buildKey; repeated records
 * have their count and duration summed. flushCache writes each group to a numbered file under an
 * external files directory via RecordFileUtil.mergeRecords, then empties the map.
 * processPendingFiles reads such files back, deletes them and passes their lines to persistLines.
 * setCache must supply the map first, since addRecord and flushCache do nothing while it is null.
 */
package com.xiaomi.cache;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.push.ReportFileUtils;
import com.xiaomi.stats.report.BaseReport;
import com.xiaomi.stats.report.PerfReport;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocalStatCache implements CacheStore {

    protected Context context;

    /**
     * Outer key is reportType, a separator, then channel; inner key is buildKey of the report. The
     * map is supplied through setCache and is cleared in place by flushCache.
     */
    private HashMap<String, HashMap<String, BaseReport>> cache;

    public LocalStatCache(Context context) {

        this.context = context;

    }

    @Override
    public final void processPendingFiles() {
        ReportFileUtils.prepareFiles(context, XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

        File[] pendingFiles = ReportFileUtils.listFiles(context, XorStringCodec._se_v1("").intern());
        // listFiles may return null or an empty array; either way nothing is read or sent.
        if (pendingFiles != null && pendingFiles.length > 0) {
            for (File pf : pendingFiles) {
                if (pf != null) {
                    List<String> lines = RecordFileUtil.readRecordLines(pf.getAbsolutePath());
                    // The file is deleted after its lines are already in memory and before
                    // persistLines runs.
                    pf.delete();
                    persistLines(lines);
                }
            }
        }
    }

    @Override
    public final void addRecord(BaseReport baseReport) {
        // Only PerfReport instances are aggregated; any other report is dropped without logging.
        if (!(baseReport instanceof PerfReport)) {
            return;
        }
        PerfReport report = (PerfReport) baseReport;
        if (cache == null) {
            return;
        }
        String key = String.valueOf(report.reportType) + XorStringCodec._se_v1("").intern() + report.channel;
        String recordKey = RecordFileUtil.buildKey(report);

        HashMap<String, BaseReport> values = cache.get(key);
        if (values == null) {
            values = new HashMap<String, BaseReport>();
        }

        // Merging changes the incoming report itself. For example, a stored entry with count 3 and
        // duration 40 plus a new report with count 2 and duration 10 leaves the new report at
        // count 5 and duration 50, and it then replaces the stored one.
        PerfReport lastRecord = (PerfReport) values.get(recordKey);
        if (lastRecord != null) {
            report.count = report.count + lastRecord.count;
            report.duration = report.duration + lastRecord.duration;
        }

        values.put(recordKey, report);

        // Needed so that a newly created inner map gets attached; for an existing inner map this
        // just stores the same map again.
        cache.put(key, values);
    }

    @Override
    public final void setCache(HashMap<String, HashMap<String, BaseReport>> cache) {
        this.cache = cache;
    }

    public void persistLines(List<String> lines) {
        ReportFileUtils.sendReports(context, lines);
    }

    @Override
    public final void flushCache() {
        if (cache == null) {
            return;
        }

        if (cache.size() > 0) {
            Iterator<String> iterator = cache.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                HashMap<String, BaseReport> values = cache.get(key);
                if (values != null && values.size() > 0) {
                    BaseReport[] reports = new BaseReport[values.size()];
                    values.values().toArray(reports);
                    // addRecord groups reports by type and channel, so the first report in a group
                    // is enough to name the group's file.
                    int reportType = reports[0].reportType;
                    String channel = reports[0].channel;
                    String fileName = "";
                    // With a non-positive type or an empty channel the name stays empty.
                    if (reportType > 0 && !TextUtils.isEmpty(channel)) {
                        fileName = String.valueOf(reportType) + XorStringCodec._se_v1("").intern() + channel;
                    }
                    String perfDirName = XorStringCodec._se_v1("").intern();
                    String filePath = null;
                    File perfDir = context.getExternalFilesDir(perfDirName);
                    if (perfDir == null) {
                        PushLog.d(XorStringCodec._se_v1("").intern());
                    } else {
                        if (!perfDir.exists()) {
                            perfDir.mkdirs();
                        }
                        filePath = new File(perfDir, fileName).getAbsolutePath();
                    }
                    String recordPath = null;
                    if (!TextUtils.isEmpty(filePath)) {
                        // try up to 20 numbered file names until one can be taken
                        for (int i = 0; i < 20; i++) {
                            // The index is appended directly to the path, giving the base path
                            // plus 0 through 19. The first name ReportFileUtils.isFileWritable
                            // accepts is used; if none is accepted, this group is not written.
                            String tmpFileName = filePath + i;
                            boolean isCreated = ReportFileUtils.isFileWritable(context, tmpFileName);
                            if (isCreated) {
                                recordPath = tmpFileName;
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(recordPath)) {
                        RecordFileUtil.mergeRecords(recordPath, reports);
                    }

                }
            }
        }
        // Runs even when some groups could not be written, so their reports are dropped from
        // memory.
        cache.clear();
    }
}

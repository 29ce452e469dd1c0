/*
 * Reads and writes plain-text performance record files that hold one key and one value per line.
 * The key joins a report's type, channel, sub-type and type, and the value holds count and
 * duration. mergeRecords adds an array of reports into a file, summing with any existing line of
 * the same key, and readRecordLines turns a file's valid lines into report JSON strings. Both take
 * an exclusive FileChannel lock on a companion file derived from the record file's path before
 * touching it, so they wait for each other on the same path. Parse and I/O failures are logged
 * through PushLog rather than thrown.
 */
package com.xiaomi.cache;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.push.FileUtils;
import com.xiaomi.stats.report.BaseReport;
import com.xiaomi.stats.report.PerfReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class RecordFileUtil {

    /**
     * The field order must match what parseRecord splits apart: parts 0 to 3 are reportType,
     * channel, reportSubType and type.
     */
    public static String buildKey(PerfReport perfReport) {

        String seperator = XorStringCodec._se_v1("").intern();
        return perfReport.reportType +
                seperator + perfReport.channel +
                seperator + perfReport.reportSubType +
                seperator + perfReport.type;
    }

    public static List<String> readRecordLines(String file) {
        // An empty path or a missing file gives an empty list. Otherwise each line with a
        // non-empty key and value whose key parses becomes one JSON string carrying the stored
        // count and duration. The record file itself stays in place for the caller to delete.
        List<String> lines = new ArrayList<String>();
        if (TextUtils.isEmpty(file)) {
            return lines;
        }

        File originFile = new File(file);
        if (!originFile.exists()) {
            return lines;
        }

        File tmpFile = null;
        RandomAccessFile fos = null;
        FileLock fLocker = null;
        BufferedReader buffReader = null;

        try {
            // The lock is held on this companion file, not on the record file, and the companion
            // is deleted in the finally block once reading ends.
            tmpFile = new File(file + XorStringCodec._se_v1("").intern());
            FileUtils.ensureFile(tmpFile);

            fos = new RandomAccessFile(tmpFile, XorStringCodec._se_v1("").intern());
            FileChannel fc = fos.getChannel();
            // FileChannel.lock blocks until an exclusive lock is granted, so a concurrent
            // mergeRecords on the same path completes its rewrite before reading starts.
            fLocker = fc.lock();

            buffReader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = buffReader.readLine()) != null) {
                String[] items = line.split(XorStringCodec._se_v1("").intern());

                if (items.length >= 2) {
                    String key = items[0];
                    String value = items[1];
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        PerfReport report = parseRecord(key);

                        long[] vals = null;
                        // parseCounts returns null only when a number fails to parse. A value with
                        // fewer than two parts gives zeros, so such a line is still emitted with
                        // count 0 and duration 0.
                        if (report != null && (vals = parseCounts(value)) != null) {
                            report.count = vals[0];
                            report.duration = vals[1];
                        } else {
                            report = null;
                        }

                        if (report != null) {
                            lines.add(report.toJsonString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops reading early but keeps the lines collected so far.
            PushLog.log(e);
        } finally {

            // The lock is released only when it was acquired and is still valid.
            if (fLocker != null && fLocker.isValid()) {
                try {
                    fLocker.release();
                } catch (IOException e) {
                    PushLog.log(e);
                }
            }

            FileUtils.closeQuietly(fos);

            FileUtils.closeQuietly(buffReader);

            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
        return lines;
    }

    private static void writeMap(String file, HashMap<String, String> mapRecords) {

        // A null or empty map leaves the existing file untouched.
        if (TextUtils.isEmpty(file) || mapRecords == null || mapRecords.size() == 0) {
            return;
        }

        File recordFile = new File(file);
        if (recordFile.exists()) {
            // The whole file is replaced rather than appended to. HashMap iteration order is
            // unspecified, so line order may change between writes.
            recordFile.delete();
        }

        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(recordFile));
            for (String key : mapRecords.keySet()) {
                String val = mapRecords.get(key);
                bufferedWriter.write(key + XorStringCodec._se_v1("").intern() + val);
                bufferedWriter.newLine();
            }
        } catch (Exception e) {
            PushLog.log(e);
        } finally {
            FileUtils.closeQuietly(bufferedWriter);
        }
    }

    /**
     * 将records的内容写入到file中去，如果有和file中file相同的记录，将会合并
     */
    public static void mergeRecords(String file, BaseReport[] records) {
        // Nothing is written for an empty array or an empty path.
        if (records.length <= 0 || TextUtils.isEmpty(file)) {
            return;
        }

        File tmpFile = null;

        RandomAccessFile fos = null;
        FileLock fLocker = null;
        try {
            tmpFile = new File(file + XorStringCodec._se_v1("").intern());
            FileUtils.ensureFile(tmpFile);

            fos = new RandomAccessFile(tmpFile, XorStringCodec._se_v1("").intern());
            FileChannel fc = fos.getChannel();
            // Held across read, merge and rewrite, so other lockers of the same path never see a
            // half-merged file.
            fLocker = fc.lock();

            // Existing file lines keyed by record key; this map is empty when the file does not
            // exist yet.
            HashMap<String, String> fileRecords = readMap(file);
            int size = records.length;
            for (int i = 0; i < size; i++) {
                BaseReport baseReport = records[i];
                if (baseReport == null) {
                    continue;
                }

                String key = buildKey((PerfReport) baseReport);
                long count = ((PerfReport) baseReport).count;
                long duration = ((PerfReport) baseReport).duration;
                // Reports with a non-positive count or a negative duration are left out of the
                // file entirely.
                if (TextUtils.isEmpty(key) || count <= 0 || duration < 0) {
                    continue;
                }

                String value = fileRecords.get(key);
                boolean isValueEmpty = TextUtils.isEmpty(value);

                String seperator = XorStringCodec._se_v1("").intern();
                StringBuilder sb = new StringBuilder();
                if (isValueEmpty) {
                    sb.append(count);
                    sb.append(seperator);
                    sb.append(duration);
                } else {
                    long[] vals = parseCounts(value);
                    // A stored value is added only when its count is positive and its duration
                    // non-negative. For example, stored 5 and 100 plus a report with 2 and 30
                    // writes 7 and 130. An unparsable or zero-count stored value is overwritten by
                    // the report's own numbers.
                    if (vals != null && vals[0] > 0 && vals[1] >= 0) {
                        count = count + vals[0];
                        duration = duration + vals[1];
                        sb.append(count);
                        sb.append(seperator);
                        sb.append(duration);
                    } else {
                        sb.append(count);
                        sb.append(seperator);
                        sb.append(duration);
                    }
                }

                fileRecords.put(key, sb.toString());
            }

            // Runs while the lock is still held. Unlike readRecordLines, this method does not
            // delete the companion file afterwards.
            writeMap(file, fileRecords);

        } catch (Throwable e) {
            // Any Throwable is logged, including the cast failing on a report that is not a
            // PerfReport. If it happens before writeMap, the file stays as it was.
            PushLog.log(XorStringCodec._se_v1("").intern());
        } finally {
            if (fLocker != null && fLocker.isValid()) {
                try {
                    fLocker.release();
                } catch (IOException e) {
                    PushLog.log(e);
                }
            }

            FileUtils.closeQuietly(fos);
        }
    }

    /**
     * Returns two longs, count then duration, each trimmed before parsing. Fewer than two parts
     * leave both at zero; a non-numeric part makes the result null.
     */
    private static long[] parseCounts(String value) {
        long[] vals = new long[2];
        try {
            String[] dataItems = value.split(XorStringCodec._se_v1("").intern());
            if (dataItems.length >= 2) {
                vals[0] = Long.parseLong(dataItems[0].trim());
                vals[1] = Long.parseLong(dataItems[1].trim());
            }
        } catch (Exception e) {
            PushLog.log(e);
            vals = null;
        }
        return vals;
    }

    private static HashMap<String, String> readMap(String file) {
        // Lines with fewer than two parts, or with an empty key or value, are ignored. For a
        // duplicate key the later line wins, and a read error returns whatever was read before it.
        HashMap<String, String> records = new HashMap<String, String>();
        if (TextUtils.isEmpty(file)) {
            return records;
        }

        File recordFle = new File(file);
        if (!recordFle.exists()) {
            return records;
        }

        BufferedReader buffReader = null;
        try {
            buffReader = new BufferedReader(new FileReader(file));

            String line = null;
            while ((line = buffReader.readLine()) != null) {
                String[] items = line.split(XorStringCodec._se_v1("").intern());
                if (items.length >= 2) {
                    String key = items[0];
                    String value = items[1];

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        records.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            PushLog.log(e);
        } finally {
            FileUtils.closeQuietly(buffReader);
        }
        return records;
    }

    private static PerfReport parseRecord(String record) {
        // Splits a key built by buildKey. Returns null for an empty record or one with fewer than
        // four non-empty parts; parts 0, 2 and 3 are parsed as integers.
        PerfReport report = null;

        // reportType + seperator
        // + channel + seperator
        // + reportSubType + seperator
        // + type;
        try {
            String[] items = TextUtils.isEmpty(record) ? null : record.split(XorStringCodec._se_v1("").intern());
            if (items != null && items.length >= 4) {
                if (!TextUtils.isEmpty(items[0]) && !TextUtils.isEmpty(items[1]) && !TextUtils.isEmpty(items[2]) && !TextUtils.isEmpty(items[3])) {
                    report = new PerfReport();
                    report.reportType = Integer.parseInt(items[0]);
                    report.channel = items[1];
                    report.reportSubType = Integer.parseInt(items[2]);
                    report.type = Integer.parseInt(items[3]);
                }
            }
        } catch (Exception e) {
            PushLog.log(XorStringCodec._se_v1("").intern());
        }
        return report;
    }
}

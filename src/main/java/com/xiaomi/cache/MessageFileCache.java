/*
 * Stores event reports in framed, append-only files on external storage, then reads them back
 * later and hands them to ReportFileUtils.sendReports. The caller supplies a map through
 * setPendingMessages, and addRecord groups EventReports into it by report type. flush writes each
 * group through saveRecords, retrying with the returned leftovers until none remain, and then
 * clears the map. encodeRecord turns each record into bytes, Base64-wrapped and encrypted when the
 * report config is enabled, and processCacheFiles reverses this through readRecordsFromFile and
 * decryptRecord. Writers and the reader coordinate by holding an exclusive lock on a companion
 * lock file next to each data file.
 */
package com.xiaomi.cache;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.push.CipherUtils;
import com.xiaomi.push.FileUtils;
import com.xiaomi.push.IntBytes;
import com.xiaomi.push.ReportFileUtils;
import com.xiaomi.push.StringCodec;
import com.xiaomi.stats.report.BaseReport;
import com.xiaomi.stats.report.EventReport;
import com.xiaomi.stats.upload.ReportController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * push上报文件处理类
 */
public class MessageFileCache implements EventCache {

    /**
     * Keyed by String.valueOf(reportType). It stays null until setPendingMessages is called, and
     * while it is null both addRecord and flush do nothing. The map belongs to the caller, and
     * flush clears it in place.
     */
    private HashMap<String, ArrayList<BaseReport>> pendingMessages;

    protected Context context;

    public MessageFileCache(Context context) {
        this.context = context;
    }

    /**
     * Returns null for empty input, for a missing, unparsable or empty key, or on any cipher
     * failure; readRecordsFromFile skips such results, so one bad payload costs only that record.
     */
    private String decryptRecord(byte[] data) {
        if (data.length <= 0) {
            return null;
        }
        // This branch mirrors the same check in encodeRecord, so a record decodes correctly only
        // under the setting it was written with.
        if (!ReportController.getInstance(this.context).getConfig().enabled) {
            return StringCodec.decode(data);
        }
        String key = ReportFileUtils.getEncryptKey(this.context);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        byte[] keyBytes = ReportFileUtils.parseKey(key);
        if (keyBytes == null) {
            return null;
        }
        try {
            if (keyBytes.length <= 0) {
                return null;
            }
            // The steps run in reverse of encodeRecord: decrypt, then Base64-decode, then turn the
            // bytes into a string.
            return StringCodec.decode(Base64.decode(CipherUtils.decrypt(keyBytes, data), Base64.NO_WRAP));
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
            PushLog.log(e);
            return null;
        }
    }

    // Each record is stored as: magic number, payload length, payload; reading stops at the first malformed record.
    private List<String> readRecordsFromFile(String path) {
        // Records collected before an exception or a malformed record are still returned.
        List<String> records = new ArrayList<>();
        byte[] header = new byte[4];
        byte[] lengthBytes = new byte[4];
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(path));
            while (true) {
                // A short read of 1 to 3 bytes counts as malformed rather than end of file, and
                // reading stops.
                int read = fileInputStream.read(header);
                if (read == -1) {
                    break;
                } else if (read != 4 || IntBytes.toInt(header) != -573785174) {
                    PushLog.d(StringDecoder._se_v1("").intern());
                    break;
                } else {
                    int lengthRead = fileInputStream.read(lengthBytes);
                    if (lengthRead == -1) {
                        break;
                    } else if (lengthRead != 4) {
                        PushLog.d(StringDecoder._se_v1("").intern());
                        break;
                    } else {
                        // For example, length bytes decoding to 300 lead to reading a 300-byte
                        // payload. Zero, a negative value or anything above 4096 ends reading,
                        // which matches the limit saveRecords enforces on write.
                        int length = IntBytes.toInt(lengthBytes);
                        if (length <= 0 || length > 4096) {
                            PushLog.d(StringDecoder._se_v1("").intern());
                            break;
                        } else {
                            byte[] payload = new byte[length];
                            // A truncated final record ends the loop, and the earlier records are
                            // kept.
                            if (fileInputStream.read(payload) != length) {
                                PushLog.d(StringDecoder._se_v1("").intern());
                                break;
                            }
                            // A payload that fails to decode is skipped, but reading continues,
                            // because the framing is still intact.
                            String decryptRecord = decryptRecord(payload);
                            if (!TextUtils.isEmpty(decryptRecord)) {
                                records.add(decryptRecord);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            PushLog.log(e);
        } finally {
            FileUtils.closeQuietly(fileInputStream);
        }
        return records;
    }

    /**
     * The file is always closed, even when the lock was never acquired, so the finally blocks can
     * call this however far setup got.
     */
    private static void releaseLock(RandomAccessFile randomAccessFile, FileLock fileLock) {
        // 当文件锁锁住文件时，才需要释放
        if (fileLock != null && fileLock.isValid()) {
            try {
                fileLock.release();
            } catch (IOException e) {
                PushLog.log(e);
            }
        }
        FileUtils.closeQuietly(randomAccessFile);
    }

    // Returns the reports that did not fit into the chosen file, or null when all were handled.
    private BaseReport[] saveRecords(BaseReport[] reports) {
        // The first element must be non-null; flush checks this before every call. Its type names
        // the target file, and since flush groups by type, the whole array shares it.
        BaseReport firstReport = reports[0];
        File externalFilesDir = this.context.getExternalFilesDir(StringDecoder._se_v1("").intern());
        String reportType = String.valueOf(firstReport.reportType);
        String path = null;
        if (externalFilesDir != null) {
            String pathPrefix = externalFilesDir.getAbsolutePath() + File.separator + reportType;
            // Candidates are the type followed by 0 to 99. For type 3 that gives ".../30",
            // ".../31" and so on, and the first writable one is chosen.
            for (int i = 0; i < 100; i++) {
                String candidate = pathPrefix + i;
                if (ReportFileUtils.isFileWritable(this.context, candidate)) {
                    path = candidate;
                    break;
                }
            }
        }
        // When there is no external directory or no writable candidate, returning null makes flush
        // stop, so this group is dropped when the map is cleared.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock = null;
        BufferedOutputStream outputStream = null;
        try {
            File lockFile = new File(path + StringDecoder._se_v1("").intern());
            FileUtils.ensureFile(lockFile);
            randomAccessFile = new RandomAccessFile(lockFile, StringDecoder._se_v1("").intern());
            // lock() blocks until it holds an exclusive lock. processCacheFiles takes the same
            // lock before reading and deleting, so a file is never consumed in the middle of an
            // append.
            fileLock = randomAccessFile.getChannel().lock();
            // Append mode keeps the records already written.
            outputStream = new BufferedOutputStream(new FileOutputStream(new File(path), true));
            for (int index = 0; index < reports.length; index++) {
                BaseReport report = reports[index];
                if (report != null) {
                    byte[] encodeRecord = encodeRecord(report.toJsonString());
                    // Records outside 1 to 4096 bytes are skipped, because the reader would stop
                    // at them and lose every record behind them.
                    if (encodeRecord != null && encodeRecord.length > 0 && encodeRecord.length <= 4096) {
                        // Writability is checked again before each record. For example, with 10
                        // reports and a failure at index 4, the returned array holds 6 reports
                        // starting with reports[4], and flush calls again so another candidate
                        // file is picked.
                        if (!ReportFileUtils.isFileWritable(this.context, path)) {
                            BaseReport[] remaining = new BaseReport[reports.length - index];
                            System.arraycopy(reports, index, remaining, 0, remaining.length);
                            return remaining;
                        }
                        outputStream.write(IntBytes.toBytes(-573785174));
                        outputStream.write(IntBytes.toBytes(encodeRecord.length));
                        outputStream.write(encodeRecord);
                        // Each record is flushed to the file before the next writability check
                        // runs.
                        outputStream.flush();
                    } else {
                        PushLog.d(StringDecoder._se_v1("").intern());
                    }
                }
            }
        } catch (Exception e) {
            // After an exception null is returned, so flush does not retry the unwritten reports.
            PushLog.log(StringDecoder._se_v1("").intern(), e);
        } finally {
            FileUtils.closeQuietly(outputStream);
            releaseLock(randomAccessFile, fileLock);
        }
        return null;
    }

    /**
     * Returns null for empty text. In encrypted mode it also returns null when the key is empty or
     * unparsable, the parsed key is 1 byte or shorter, or the encoded text is 1 byte or shorter;
     * saveRecords then skips that report.
     */
    private byte[] encodeRecord(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (!ReportController.getInstance(this.context).getConfig().enabled) {
            return StringCodec.encode(text);
        }
        String key = ReportFileUtils.getEncryptKey(this.context);
        byte[] data = StringCodec.encode(text);
        if (!TextUtils.isEmpty(key) && data != null && data.length > 1) {
            byte[] keyBytes = ReportFileUtils.parseKey(key);
            if (keyBytes == null) {
                return null;
            }
            try {
                if (keyBytes.length <= 1) {
                    return null;
                }
                return CipherUtils.encrypt(keyBytes, Base64.encode(data, Base64.NO_WRAP));
            } catch (Exception e) {
                PushLog.log(e);
            }
        }
        return null;
    }

    @Override
    public final void processCacheFiles() {
        String prefix = StringDecoder._se_v1("").intern();
        String cacheName = StringDecoder._se_v1("").intern();
        ReportFileUtils.prepareFiles(this.context, prefix, cacheName);
        // Each file is handled on its own, and an exception on one is only logged before moving on
        // to the next.
        File[] files = ReportFileUtils.listFiles(this.context, cacheName);
        if (files != null && files.length > 0) {
            RandomAccessFile randomAccessFile = null;
            FileLock fileLock = null;
            File lockFile = null;
            for (File file : files) {
                if (file == null) {
                    releaseLock(randomAccessFile, fileLock);
                    if (lockFile != null) {
                        lockFile.delete();
                    }
                    continue;
                }
                try {
                    // oversized files are dropped and only reported
                    if (file.length() > 5242880L) {
                        PushLog.d(new StringBuilder(StringDecoder._se_v1("").intern()).append(file.getName()).append(StringDecoder._se_v1("").intern()).append(file.length()).toString());
                        String name = file.getName();
                        String formatFileSize = Formatter.formatFileSize(this.context, file.length());
                        EventReport report = ReportController.getInstance(this.context).createReport(new StringBuilder(StringDecoder._se_v1("").intern()).append(name).append(StringDecoder._se_v1("").intern()).append(formatFileSize).toString());
                        List<String> messages = new ArrayList<>();
                        messages.add(report.toJsonString());
                        sendMessages(messages);
                        file.delete();
                    } else {
                        String absolutePath = file.getAbsolutePath();
                        lockFile = new File(absolutePath + StringDecoder._se_v1("").intern());
                        FileUtils.ensureFile(lockFile);
                        randomAccessFile = new RandomAccessFile(lockFile, StringDecoder._se_v1("").intern());
                        // The lock is held through reading, sending and deleting, so saveRecords
                        // cannot append records that would vanish with the delete.
                        fileLock = randomAccessFile.getChannel().lock();
                        sendMessages(readRecordsFromFile(absolutePath));
                        // The file is deleted once sendMessages returns, so records that failed to
                        // decode are gone too.
                        file.delete();
                    }
                } catch (Exception e) {
                    PushLog.log(e);
                } finally {
                    // The lock is released and the lock file removed after every file, whether or
                    // not it failed.
                    releaseLock(randomAccessFile, fileLock);
                    if (lockFile != null) {
                        lockFile.delete();
                    }
                }
            }
        }
    }

    @Override
    public final void addRecord(BaseReport baseReport) {
        // Report types other than EventReport are silently ignored.
        if (!(baseReport instanceof EventReport)) {
            return;
        }
        if (this.pendingMessages != null) {
            BaseReport eventReport = baseReport;
            String reportType = String.valueOf(eventReport.reportType);
            ArrayList<BaseReport> reports = this.pendingMessages.get(reportType);
            if (reports == null) {
                reports = new ArrayList<>();
            }
            reports.add(eventReport);
            // put stores a newly created list; for an existing list, the repeated put leaves the
            // map unchanged.
            this.pendingMessages.put(reportType, reports);
        }
    }

    @Override
    public final void setPendingMessages(HashMap<String, ArrayList<BaseReport>> pendingMessages) {
        this.pendingMessages = pendingMessages;
    }

    /**
     * The method is public and non-final, so a subclass can change delivery; both upload paths in
     * processCacheFiles go through it.
     */
    public void sendMessages(List<String> list) {
        ReportFileUtils.sendReports(this.context, list);
    }

    @Override
    public final void flush() {
        if (this.pendingMessages != null) {
            if (this.pendingMessages.size() > 0) {
                for (String reportType : this.pendingMessages.keySet()) {
                    ArrayList<BaseReport> reports = this.pendingMessages.get(reportType);
                    if (reports != null && reports.size() > 0) {
                        int size = reports.size();
                        BaseReport[] baseReportArray = new BaseReport[size];
                        reports.toArray(baseReportArray);
                        // A group whose first element is null is only logged and skipped, because
                        // saveRecords reads the type from reports[0].
                        if (size == 0 || baseReportArray[0] == null) {
                            PushLog.log(StringDecoder._se_v1("").intern());
                        } else {
                            // Each call fills at most one file and returns the leftovers. The loop
                            // repeats until it gets null, an empty array or a leading null.
                            do {
                                baseReportArray = saveRecords(baseReportArray);
                            } while (baseReportArray != null && baseReportArray.length > 0 && baseReportArray[0] != null);
                        }
                    }
                }
            }
            // The map is cleared even when reports were dropped for lack of a writable file or
            // because of an exception, so they are not retried on the next flush.
            this.pendingMessages.clear();
        }
    }
}

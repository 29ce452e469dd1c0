/*
 * Downloads an update package to a local file, can resume it, and reports every outcome to one
 * UpdateCallback as numeric status codes. downloadPackage first checks the package info, external
 * storage, the target path and free space, then hands over to downloadToFile. downloadToFile reads
 * a DownloadRecord kept in shared preferences and uses it to reuse an already verified file,
 * resume at the saved offset, or start over. The stream from openOutputStream saves progress into
 * that record and reports it while writing, and a final hash check picks success or failure.
 * cancel clears the callback before stopping the transfer, so later reports reach no one.
 */
package com.huawei.hms.availableupdate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.update.provider.UpdateProvider;
import com.huawei.hms.utils.Checker;
import com.huawei.hms.utils.FileUtil;
import com.huawei.hms.utils.IOUtils;

import java.io.File;
import java.io.IOException;

public class PackageFileDownloader implements UpdateDownloader {
    /**
     * The application context is taken from the one passed in. It serves the shared-preferences
     * record and the local file lookup.
     */
    public final Context context;
    public final Downloader downloader = new HttpsDownloader();
    public final DownloadRecord record = new DownloadRecord();
    public UpdateCallback callback;
    /**
     * This is set in downloadPackage before downloadToFile runs. Every report carries it, so
     * reports made before it is resolved carry null.
     */
    public File targetFile;

    public PackageFileDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadRecord getRecord(PackageFileDownloader downloader) {
        return downloader.record;
    }

    /**
     * A static route into the instance's synchronized status report.
     */
    public static void a(PackageFileDownloader downloader, int status, int progress, int totalSize) {
        downloader.a(status, progress, totalSize);
    }

    @Override
    public void cancel() {
        HMSLog.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // Clearing the callback first means anything reported while the transfer winds down
        // reaches no listener.
        setCallback(null);
        this.downloader.cancel();
    }

    @Override
    public void downloadPackage(final UpdateCallback listener, UpdatePackageInfo info) {
        Checker.checkNonNull(listener, XorStringCodec._se_v1("").intern());
        HMSLog.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        setCallback(listener);
        if (info == null || !info.isComplete()) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            // 2201 is also reported for a missing name, an unusable directory, a bad HTTP status
            // and an I/O error.
            a(2201, 0, 0);
            return;
        }
        String externalState = Environment.getExternalStorageState();
        // The download continues only when the storage state equals the expected constant. Any
        // other state reports 2204.
        if (!XorStringCodec._se_v1("").intern().equals(externalState)) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            a(2204, 0, 0);
            return;
        }
        String filePath = info.packageName;
        if (TextUtils.isEmpty(filePath)) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            a(2201, 0, 0);
            return;
        }
        this.targetFile = UpdateProvider.getLocalFile(this.context, filePath + XorStringCodec._se_v1("").intern());
        if (this.targetFile == null) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            a(2204, 0, 0);
            return;
        }
        File targetDir = this.targetFile.getParentFile();
        // mkdirs returns false when the directory already exists, so isDirectory is checked as
        // well. Either being true means the directory can be used.
        if (targetDir == null || !(targetDir.mkdirs() || targetDir.isDirectory())) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            a(2201, 0, 0);
            return;
        } else if (targetDir.getUsableSpace() < info.size * 3) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            a(2203, 0, 0);
            return;
        } else {
            try {
                downloadToFile(info);
            } catch (DownloadException e) {
                HMSLog.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                a(2101, 0, 0);
            }
        }
    }

    public void downloadToFile(UpdatePackageInfo info) throws DownloadException {
        PackageFileStream fileOutputStream = null;
        HMSLog.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        String uri = null;
        try {
            uri = info.packageName;
            if (TextUtils.isEmpty(uri)) {
                HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                a(2201, 0, 0);
                return;
            }
            // The record is keyed by the package name. saveReceived later uses the same name as
            // the preferences file.
            this.record.load(getContext(), uri);
            if (this.record.isSamePackage(info.url, info.size, info.hash)) {
                // If the record says the package is complete and the file on disk matches the
                // hash, success is reported with no download. Otherwise the record is reset to 0
                // and the whole file is fetched again.
                if (this.record.getReceived() == this.record.getSize()) {
                    if (FileUtil.verifyHash(info.hash, this.targetFile)) {
                        a(2000, 0, 0);
                        return;
                    }
                    this.record.start(info.url, info.size, info.hash);
                    fileOutputStream = openOutputStream(this.targetFile, info.size, uri);
                } else {
                    fileOutputStream = openOutputStream(this.targetFile, info.size, uri);
                    // When the record is partial, the write position moves to the saved byte
                    // count, matching the range start passed below. For example, with 4,000 of
                    // 10,000 bytes saved, writing resumes at byte 4,000.
                    fileOutputStream.seek(this.record.getReceived());
                }
            } else {
                // A different URL, size or hash, or no record at all, restarts at byte 0 and
                // overwrites the file in place.
                this.record.start(info.url, info.size, info.hash);
                fileOutputStream = openOutputStream(this.targetFile, info.size, uri);
            }
            int responseCode = this.downloader.download(info.url, fileOutputStream, this.record.getReceived(), this.record.getSize(), this.context);
            // Both 200 and 206 count as a finished transfer. The file's hash then decides between
            // 2000 and 2202.
            if (responseCode == 200 || responseCode == 206) {
                if (FileUtil.verifyHash(info.hash, this.targetFile)) {
                    a(2000, 0, 0);
                } else {
                    a(2202, 0, 0);
                }
                return;
            }
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + responseCode);
            a(2201, 0, 0);
        } catch (IOException e) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            a(2201, 0, 0);
        } finally {
            // This runs on every path, including the early returns, so the downloader and stream
            // are always closed. fileOutputStream is still null if the method returned before
            // opening it.
            this.downloader.close();
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    public final PackageFileStream openOutputStream(File targetFile, final int size, final String path) throws IOException {
        return new PackageFileStream(targetFile, size) {
            // Counting starts from the record's value, so in a resumed download the progress is
            // absolute rather than relative to this session.
            public int received = PackageFileDownloader.this.record.getReceived();
            public long lastReportTime = 0L;

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                super.write(buffer, offset, length);
                this.received += length;
                // no progress reports past 200 MiB
                if (this.received > 209715200) {
                    return;
                }
                long now = System.currentTimeMillis();
                // Reports are throttled to about one per second. Math.abs still lets a report
                // through if the clock moves backwards.
                if (Math.abs(now - this.lastReportTime) > 1000) {
                    this.lastReportTime = now;
                    reportProgress(this.received);
                }
                // Reaching the package size triggers an extra report even within the same second.
                // This saves a record whose received count equals its size, which downloadToFile
                // later treats as complete.
                if (this.received == size) {
                    reportProgress(this.received);
                }
            }

            public final void reportProgress(int progress) {
                // Progress is saved before the listener hears of it, so the stored offset is never
                // behind the progress shown.
                PackageFileDownloader.this.record.saveReceived(PackageFileDownloader.this.getContext(), progress, path);
                PackageFileDownloader.this.a(2100, progress, size);
            }
        };
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * This shares its lock with setCallback, so a report sees either the old callback or null,
     * never a half-finished change. When the callback is null, the report is dropped.
     */
    public final synchronized void a(int status, int bytes, int totalSize) {
        if (this.callback != null) {
            this.callback.onDownloadStatus(status, bytes, totalSize, this.targetFile);
        }
    }

    public final synchronized void setCallback(UpdateCallback listener) {
        this.callback = listener;
    }
}

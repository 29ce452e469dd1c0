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
import java.io.OutputStream;

public class e implements UpdateDownloader {
    public final Context a;
    public final Downloader b = new HttpsDownloader();
    public final DownloadRecord c = new DownloadRecord();
    public UpdateCallback d;
    public File e;

    public e(Context context) {
        this.a = context.getApplicationContext();
    }

    public static DownloadRecord a(e downloader) {
        return downloader.c;
    }

    public static void a(e downloader, int status, int progress, int totalSize) {
        downloader.a(status, progress, totalSize);
    }

    @Override
    public void cancel() {
        HMSLog.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        a((UpdateCallback) null);
        this.b.cancel();
    }

    @Override
    public void downloadPackage(final UpdateCallback listener, UpdatePackageInfo info) {
        Checker.checkNonNull(listener, XorStringCodec._se_v1("").intern());
        HMSLog.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        a(listener);
        if (info == null || !info.isComplete()) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            a(2201, 0, 0);
            return;
        }
        String externalState = Environment.getExternalStorageState();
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
        this.e = UpdateProvider.getLocalFile(this.a, filePath + XorStringCodec._se_v1("").intern());
        if (this.e == null) {
            HMSLog.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            a(2204, 0, 0);
            return;
        }
        File targetDir = this.e.getParentFile();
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
                a(info);
            } catch (DownloadException e) {
                HMSLog.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                a(2101, 0, 0);
            }
        }
    }

    public void a(UpdatePackageInfo info) throws DownloadException {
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
            this.c.load(b(), uri);
            if (this.c.isSamePackage(info.url, info.size, info.hash)) {
                if (this.c.getReceived() == this.c.getSize()) {
                    if (FileUtil.verifyHash(info.hash, this.e)) {
                        a(2000, 0, 0);
                        return;
                    }
                    this.c.start(info.url, info.size, info.hash);
                    fileOutputStream = a(this.e, info.size, uri);
                } else {
                    fileOutputStream = a(this.e, info.size, uri);
                    fileOutputStream.seek(this.c.getReceived());
                }
            } else {
                this.c.start(info.url, info.size, info.hash);
                fileOutputStream = a(this.e, info.size, uri);
            }
            int responseCode = this.b.download(info.url, fileOutputStream, this.c.getReceived(), this.c.getSize(), this.a);
            if (responseCode == 200 || responseCode == 206) {
                if (FileUtil.verifyHash(info.hash, this.e)) {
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
            this.b.close();
            IOUtils.closeQuietly((OutputStream) fileOutputStream);
        }
    }

    public final PackageFileStream a(File targetFile, final int size, final String path) throws IOException {
        return new PackageFileStream(targetFile, size) {
            public int c = e.this.c.getReceived();
            public long b = 0L;

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                super.write(buffer, offset, length);
                this.c += length;
                // no progress reports past 200 MiB
                if (this.c > 209715200) {
                    return;
                }
                long now = System.currentTimeMillis();
                if (Math.abs(now - this.b) > 1000) {
                    this.b = now;
                    a(this.c);
                }
                if (this.c == size) {
                    a(this.c);
                }
            }

            public final void a(int progress) {
                e.this.c.saveReceived(e.this.b(), progress, path);
                e.this.a(2100, progress, size);
            }
        };
    }

    public Context b() {
        return this.a;
    }

    public final synchronized void a(int status, int bytes, int totalSize) {
        if (this.d != null) {
            this.d.onDownloadStatus(status, bytes, totalSize, this.e);
        }
    }

    public final synchronized void a(UpdateCallback listener) {
        this.d = listener;
    }
}

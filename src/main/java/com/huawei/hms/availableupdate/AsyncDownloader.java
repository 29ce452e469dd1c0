/*
 * Runs a delegate downloader's downloadPackage on a background thread and wraps the listener so
 * every status callback is posted to the main thread. One single-thread executor is shared by all
 * instances, so downloads queue and run one at a time in submission order. cancel goes straight to
 * the delegate on the caller's thread.
 */
package com.huawei.hms.availableupdate;

import android.os.Handler;
import android.os.Looper;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.utils.Checker;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncDownloader implements UpdateDownloader {
    /**
     * Static, so all instances share this one worker thread.
     */
    public static final Executor b = Executors.newSingleThreadExecutor();
    public final UpdateDownloader a;

    public AsyncDownloader(UpdateDownloader delegate) {
        Checker.checkNonNull(delegate, XorStringCodec._se_v1("").intern());
        this.a = delegate;
    }

    public static UpdateDownloader a(AsyncDownloader client) {
        return client.a;
    }

    @Override
    public void cancel() {
        this.a.cancel();
    }

    @Override
    public void downloadPackage(final UpdateCallback listener, final UpdatePackageInfo info) {
        b.execute(new Runnable() {
            public void run() {
                // The delegate receives the wrapping listener, not the caller's.
                AsyncDownloader.this.a.downloadPackage(AsyncDownloader.a(listener), info);
            }
        });
    }

    public static UpdateCallback a(UpdateCallback listener) {
        return b(listener);
    }

    public static UpdateCallback b(final UpdateCallback listener) {
        return new UpdateCallback() {
            public void onDownloadStatus(final int status, final int progress, final int totalSize, final File targetFile) {
                // Each callback posts to the main looper, so the caller's listener runs on the
                // main thread in the order the callbacks arrive, while the worker carries on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onDownloadStatus(status, progress, totalSize, targetFile);
                    }
                });
            }

            public void onPackageStatus(final int status, final UpdatePackageInfo info) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        listener.onPackageStatus(status, info);
                    }
                });
            }
        };
    }
}

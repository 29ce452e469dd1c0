/*
 * A scheduled job for perf records. When the report controller has a perf cache callback and its
 * config enables perf, the job makes the callback process its pending files. It then stores the
 * current time through UploadTimes.
 */
package com.xiaomi.push;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.stats.upload.ReportController;

/** The perf upload: sends what the perf cache holds in files and notes the time. */
public final class PerfUploadTask extends JobScheduler.Job {
    private final Context context;

    public PerfUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public final String id() {
        return "perf_upload";
    }

    @Override
    public final void run() {
        ReportController controller = ReportController.getInstance(this.context);
        // With no callback, or with perf turned off, nothing is processed and the stored time
        // stays as it was.
        if (controller.perfCallback == null || !controller.getConfig().perfEnabled) {
            return;
        }
        controller.perfCallback.processPendingFiles();
        UploadTimes.of(this.context).put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), System.currentTimeMillis());
    }
}

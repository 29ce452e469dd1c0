/*
 * A scheduled job for events. When the report controller has an event cache callback and its
 * config enables events, the job makes the callback process its cached files. It then stores the
 * current time through UploadTimes.
 */
package com.xiaomi.push;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.stats.upload.ReportController;

/** The event upload: sends what the event cache holds in files and notes the time. */
public final class EventUploadTask extends JobScheduler.Job {
    private final Context context;

    public EventUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public final String id() {
        return "event_upload";
    }

    @Override
    public final void run() {
        ReportController controller = ReportController.getInstance(this.context);
        // With no callback, or with events turned off, nothing is processed and the stored time is
        // left unchanged.
        if (controller.eventCallback == null || !controller.getConfig().eventEnabled) {
            return;
        }
        controller.eventCallback.processCacheFiles();
        UploadTimes.of(this.context).put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), System.currentTimeMillis());
    }
}

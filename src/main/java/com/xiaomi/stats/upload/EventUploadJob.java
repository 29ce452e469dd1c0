package com.xiaomi.stats.upload;

import com.xiaomi.push.EventUploadTask;
import com.xiaomi.push.JobScheduler;

/** Runs the event upload now, when the last one is older than the interval. */
final class EventUploadJob extends JobScheduler.Job {
    final ReportController controller;
    final EventUploadTask task;

    EventUploadJob(ReportController controller, EventUploadTask task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final String id() {
        return "event_upload_now";
    }

    @Override
    public final void run() {
        this.task.run();
    }
}

package com.xiaomi.stats.upload;

import com.xiaomi.push.an;
import com.xiaomi.push.k;

/** Runs the event upload now, when the last one is older than the interval. */
final class EventUploadJob extends k.a {
    final ReportController controller;
    final an task;

    EventUploadJob(ReportController controller, an task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final String a() {
        return "event_upload_now";
    }

    @Override
    public final void run() {
        this.task.run();
    }
}

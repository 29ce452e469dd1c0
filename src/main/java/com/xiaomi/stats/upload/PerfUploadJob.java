package com.xiaomi.stats.upload;

import com.xiaomi.push.ao;
import com.xiaomi.push.k;

/** Runs the perf upload now, when the last one is older than the interval. */
final class PerfUploadJob extends k.a {
    final ReportController controller;
    final ao task;

    PerfUploadJob(ReportController controller, ao task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final String a() {
        return "perf_upload_now";
    }

    @Override
    public final void run() {
        this.task.run();
    }
}

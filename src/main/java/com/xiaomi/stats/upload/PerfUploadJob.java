package com.xiaomi.stats.upload;

import com.xiaomi.push.PerfUploadTask;
import com.xiaomi.push.JobScheduler;

/** Runs the perf upload now, when the last one is older than the interval. */
final class PerfUploadJob extends JobScheduler.Job {
    final ReportController controller;
    final PerfUploadTask task;

    PerfUploadJob(ReportController controller, PerfUploadTask task) {
        this.controller = controller;
        this.task = task;
    }

    @Override
    public final String id() {
        return "perf_upload_now";
    }

    @Override
    public final void run() {
        this.task.run();
    }
}

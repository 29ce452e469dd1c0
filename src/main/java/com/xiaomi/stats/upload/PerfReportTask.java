package com.xiaomi.stats.upload;

import com.xiaomi.stats.report.PerfReport;

/** Adds one perf report to the cache (on the controller's executor). */
final class PerfReportTask implements Runnable {
    final ReportController controller;
    final PerfReport report;

    PerfReportTask(ReportController controller, PerfReport report) {
        this.controller = controller;
        this.report = report;
    }

    @Override
    public final void run() {
        ReportController.addPerfReport(this.controller, this.report);
    }
}

package com.xiaomi.stats.upload;

import com.xiaomi.stats.report.EventReport;

/** Adds one event report to the cache (on the controller's executor). */
final class EventReportTask implements Runnable {
    final ReportController controller;
    final EventReport report;

    EventReportTask(ReportController controller, EventReport report) {
        this.controller = controller;
        this.report = report;
    }

    @Override
    public final void run() {
        ReportController.addEventReport(this.controller, this.report);
    }
}

package com.getui.gtc.report;

/** A report run by the task runner. */
public interface ReportTask extends Runnable {
}

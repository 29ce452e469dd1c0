/*
 * Timed metric report: start sets text and code, leaving the tag empty, then stamps the start;
 * finish stamps the end and stores the code as the report code.
 */
package cn.jiguang.report.event;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

public class PeriodReport extends MetricReport {

    public PeriodReport(Context context) {
        super(context, Hd0037a65._se_v1("").intern());
    }

    public void start(String tag, int cmd) {
        setText(tag);
        setCode(cmd);
        markStart();
    }

    public void finish(int responseCode) {
        markEnd();
        setReportCode(responseCode);
    }
}

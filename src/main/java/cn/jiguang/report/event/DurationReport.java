/*
 * Timed metric report: start records text, code and tag before stamping the start time, and finish
 * stamps the end and then stores the given code as the report code.
 */
package cn.jiguang.report.event;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

public class DurationReport extends MetricReport {

    public DurationReport(Context context) {
        super(context, Hd0037a65._se_v1("").intern());
    }

    public void start(String tag, int cmd, String label) {
        setText(tag);
        setCode(cmd);
        setTag(label);
        markStart();
    }

    public void finish(int responseCode) {
        markEnd();
        setReportCode(responseCode);
    }
}

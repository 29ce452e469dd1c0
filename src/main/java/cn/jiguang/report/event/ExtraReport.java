/*
 * Untimed metric report: record sets text, code, tag and result code in one call and never stamps
 * start or end, so elapsed stays 0.
 */
package cn.jiguang.report.event;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

public class ExtraReport extends MetricReport {
    public ExtraReport(Context context) {
        super(context, Hd0037a65._se_v1("").intern());
    }

    public void record(String tag, int cmd, String label, int responseCode) {
        setText(tag);
        setCode(cmd);
        setTag(label);
        setResultCode(responseCode);
    }
}

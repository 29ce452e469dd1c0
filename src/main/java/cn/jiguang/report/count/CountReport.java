/*
 * Report whose body holds a single count, set with setCount before toJson; if it is never set, the
 * body reports 0.
 */
package cn.jiguang.report.count;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.report.base.ReportBase;

import org.json.JSONObject;

public class CountReport extends ReportBase {

    private int count;

    public CountReport(Context context) {
        super(context, Hd0037a65._se_v1("").intern());
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public JSONObject buildBody() {
        JSONObject fields = new JSONObject();
        try {
            // Any failure here is swallowed, so the body may come back empty but never null.
            fields.put(Hd0037a65._se_v1("").intern(), count);
        } catch (Throwable ignored) {
        }
        return fields;
    }
}

/*
 * Report whose body pairs the text from setText with a constant 1. The type string comes from the
 * constructor, so subclasses fix it, and toJson and getReportId only delegate to the base.
 */
package cn.jiguang.report.text;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.control3.Logger2;
import cn.jiguang.report.base.ReportBase;

import org.json.JSONObject;

public class TextReport extends ReportBase {

    private String text;

    public TextReport(Context context, String type) {
        super(context, type);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public JSONObject buildBody() {
        JSONObject fields = new JSONObject();
        try {
            // A null text drops its key from the body, and a failure logs a warning and returns
            // the fields added so far.
            fields.put((Hd0037a65._se_v1("").intern())
                    , text);
            fields.put(Hd0037a65._se_v1("").intern(), 1);
        } catch (Throwable th) {
            String errLog = new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(th.getMessage()).toString();
            Logger2.warn(Hd0037a65._se_v1("").intern(), errLog);
        }
        return fields;
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    @Override
    public String getReportId() {
        return super.getReportId();
    }
}

/*
 * Shared base for the timed metric reports. It holds a numeric code, text and tag strings that
 * default to empty, and a flag taken from SessionController.active, which is 0 when active and 1
 * when not; buildFields emits these four values.
 */
package cn.jiguang.report.event;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.control.SessionController;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricReport extends TimingReport {

    private int code;
    private String tag = "";
    private String cmd = "";
    /**
     * Read once when the report is built, so later session changes do not alter this report.
     */
    private int sw = SessionController.active.get() ? 0 : 1;

    public MetricReport(Context context, String type) {
        super(context, type);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setText(String cmd) {
        this.cmd = cmd;
    }

    @Override
    JSONObject buildFields() throws JSONException {
        JSONObject fields = new JSONObject();
        fields.put(Hd0037a65._se_v1("").intern(), sw);
        fields.put(Hd0037a65._se_v1("").intern(), tag);
        fields.put(Hd0037a65._se_v1("").intern(), cmd);
        fields.put(Hd0037a65._se_v1("").intern(), code);
        return fields;
    }
}

/*
 * Report whose start time, end time, duration, label and tag are all set by the caller. Nothing is
 * computed here, so duration need not equal endTime minus startTime. buildBody puts the five
 * values in a new object; on failure it logs a warning and returns whatever was added so far.
 */
package cn.jiguang.report.event;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.control3.Logger2;
import cn.jiguang.report.base.ReportBase;

import org.json.JSONObject;

public class NetworkReport extends ReportBase {

    private long startTime;
    private long endTime;
    private long duration;
    private String label;
    private String tag;

    public NetworkReport(Context context) {
        super(context, Hd0037a65._se_v1("").intern());
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public JSONObject buildBody() {
        JSONObject fields = new JSONObject();
        try {
            // An unset label or tag is null, and JSONObject.put with a null value removes the key
            // rather than failing, so such keys are simply absent from the body.
            fields.put((Hd0037a65._se_v1("").intern())
                    , label);
            fields.put(Hd0037a65._se_v1("").intern(), endTime);
            fields.put(Hd0037a65._se_v1("").intern(), startTime);
            fields.put(Hd0037a65._se_v1("").intern(), tag);
            fields.put(Hd0037a65._se_v1("").intern(), duration);
        } catch (Throwable th) {
            String errLog = new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(th.getMessage()).toString();
            Logger2.warn(Hd0037a65._se_v1("").intern(), errLog);
        }
        return fields;
    }
}

/*
 * Base of every report: each instance gets a random report id and a timestamp when it is built.
 * toJson wraps the body from the subclass's buildBody in an envelope holding the constructor's
 * string, a process-wide id, the report id and the timestamp.
 */
package cn.jiguang.report.base;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.control3.Logger2;
import cn.jiguang.stats2.ConditionChecker;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportBase {

    /**
     * Set once when the class loads, so all reports from one process share this value, unlike
     * reportId, which is new for each instance.
     */
    private static String processId = UUID.randomUUID().toString();

    private String appKey;

    private String reportId;

    private long timestamp;

    public ReportBase(Context context, String appKey) {
        this.appKey = appKey;
        this.reportId = UUID.randomUUID().toString();
        // without a context, fall back to the local clock in seconds
        this.timestamp = (context == null ? System.currentTimeMillis() / 1000 : ConditionChecker.getTimestamp(context));
    }

    public abstract JSONObject buildBody();

    public JSONObject toJson() {
        JSONObject fieldMap = buildBody();
        // A null body, such as TimingReport returns on a JSON error, yields a null report; a
        // failure while building the envelope is logged and also returns null.
        if (fieldMap != null) {
            JSONObject reportJson = new JSONObject();

            try {
                reportJson.put((Hd0037a65._se_v1("").intern())
                        , appKey);
                reportJson.put(Hd0037a65._se_v1("").intern(), processId);
                reportJson.put(Hd0037a65._se_v1("").intern(), reportId);
                reportJson.put(Hd0037a65._se_v1("").intern(), timestamp);
                reportJson.put(Hd0037a65._se_v1("").intern(), fieldMap);
                return reportJson;
            } catch (JSONException e) {
                String errLog = new StringBuilder(Hd0037a65._se_v1("").intern())
                        .append(e.getMessage()).toString();
                Logger2.debug(Hd0037a65._se_v1("").intern(), errLog);
            }
        }
        return null;
    }

    public String getReportId() {
        return reportId;
    }
}

/*
 * Adds timing and environment data to reports. The constructor captures the process and network
 * names, and markStart and markEnd stamp wall-clock milliseconds. buildBody takes the object from
 * the subclass's buildFields and appends process, network, error count, elapsed time, report code
 * and result code. markStart should come before markEnd: a missing stamp counts as 0, so elapsed
 * can equal a raw clock value or turn negative.
 */
package cn.jiguang.report.event;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.report.base.ReportBase;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.NetworkUtils;
import cn.jiguang.control3.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TimingReport extends ReportBase {

    private String processName;
    private String networkName;
    private long startTime;
    private long endTime;
    private long elapsed;
    private int errorCount;
    private int resultCode;
    private int reportCode;

    public TimingReport(Context context, String appKey) {
        super(context, appKey);
        // Both names start from the same default string. The process name is then always
        // overwritten by AppUtils, while the network name changes only when a non-empty name comes
        // back.
        this.networkName = this.processName = Hd0037a65._se_v1("").intern();
        processName = AppUtils.getProcessName(context);
        String netWorkName = NetworkUtils.getNetworkName(context);
        if (!TextUtils.isEmpty(netWorkName)) {
            networkName = netWorkName;
        }
    }

    @Override
    public JSONObject buildBody() {
        String errLog = Hd0037a65._se_v1("").intern();
        try {
            // time between markStart() and markEnd()
            elapsed = endTime - startTime;
            // A JSONException from buildFields or any put makes the whole body null, which toJson
            // then turns into a null report.
            JSONObject field = buildFields();
            field.put(Hd0037a65._se_v1("").intern(), processName);
            field.put(Hd0037a65._se_v1("").intern()
                    , networkName);
            field.put(Hd0037a65._se_v1("").intern(), errorCount);
            field.put(Hd0037a65._se_v1("").intern(), elapsed);
            field.put(Hd0037a65._se_v1("").intern(), this.reportCode);
            field.put(errLog, resultCode);
            field.put(errLog, this.resultCode);
            return field;
        } catch (JSONException e) {
            String log = new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(e.getMessage()).toString();
            Logger2.debug(Hd0037a65._se_v1("").intern(), log);
            return null;
        }
    }

    abstract JSONObject buildFields() throws JSONException;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    public void markEnd() {
        this.endTime = System.currentTimeMillis();
    }

    public void setReportCode(int reportCode) {
        this.reportCode = reportCode;
    }
}

/*
 * Holds one process-wide switch that gates two jobs: starting each report's service intent and
 * recording the outcome in that report, and bundling stored wake records into one JSON report.
 * Both jobs return silently when the switch is off or the context is null.
 */
package cn.jiguang.config3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.config2.ComponentInfo2;

// Wakes the peer apps of a report list and uploads the wake records, while the server allows it.
public class Scheduler {
    private static final Scheduler instance = new Scheduler();
    /**
     * This starts true, and setEnabled ignores its context argument.
     */
    private volatile boolean enabled = true;

    public static Scheduler getInstance() {
        return instance;
    }

    public void setEnabled(Context context, boolean on) {
        enabled = on;
    }

    public void dispatchWithConfig(Context context, List<ComponentInfo2> reports) {
        if (!enabled || context == null || reports == null) return;
        for (ComponentInfo2 info : reports) {
            if (info == null || info.serviceIntent == null) continue;
            try {
                context.startService(info.serviceIntent);
                info.state = 1;
            } catch (Throwable e) {
                // A failed start leaves state as it was and sets errorCode to -1, and the loop
                // goes on with the next report.
                info.errorCode = -1;
            }
        }
    }

    public void uploadIfAllowed(Context context) {
        if (!enabled || context == null) return;
        JSONArray records = WakeManager.loadRecords(context);
        if (records == null || records.length() == 0) return;
        try {
            JSONObject json = new JSONObject();
            json.put("wake", records);
            ReportManager.reportJson(context, json, null);
            // Records are cleared only after reportJson returns, so a throw before that keeps them
            // for the next upload.
            WakeManager.clearCache(context);
        } catch (Throwable ignored) {
        }
    }
}

/*
 * A singleton holding a cached daemon thread pool for report work, plus an event sink that logs
 * the event id together with the event's fields rendered as JSON.
 */
package com.huawei.hms.framework.common.hianalytics;

import android.content.Context;

import com.huawei.hms.framework.common.ExecutorsUtils;
import com.huawei.hms.framework.common.Logger;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Hands analytics events of the network framework on, off the caller's thread.
 */
public class HianalyticsHelper {
    private static final HianalyticsHelper INSTANCE = new HianalyticsHelper();

    private final ExecutorService reportExecutor = ExecutorsUtils.newCachedThreadPool("");

    public static HianalyticsHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Reporting counts as enabled whenever a non-null context is given.
     */
    public boolean isEnableReportNoSeed(Context context) {
        return context != null;
    }

    public ExecutorService getReportExecutor() {
        return reportExecutor;
    }

    public void onEvent(LinkedHashMap<String, String> data, String eventId) {
        // A null map is dropped, so nothing is logged. Otherwise the ordered map becomes a
        // JSONObject and is logged at info level after the event id.
        if (data == null) {
            return;
        }
        Logger.i("", "%s %s", eventId, new JSONObject(data));
    }
}

/*
 * Builds statistics records as small JSON objects and queues each one through core event 14; the
 * report overloads differ only in which fields they fill and whether the type is message status,
 * message action or in-app status.
 */
package cn.jpush.android.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

// Message and API statistics: each record is a small JSON object handed to the core's report queue.
public class StatHelper {
    private static final String TAG = "StatHelper";
    private static final String SDK_TYPE = "";
    // core event that queues a report
    private static final int EVENT_REPORT = 14;

    /**
     * True means only that onEvent returned without throwing.
     */
    private static boolean send(Context context, JSONObject record) {
        try {
            JCoreManager.onEvent(context, SDK_TYPE, EVENT_REPORT, null, null, record);
            return true;
        } catch (Throwable t) {
            Logger.w(TAG, "report failed: " + t);
            return false;
        }
    }

    /**
     * Fields are type, msg_id (empty for a null id), result, sdk_type only for a non-zero
     * platform, data only when non-empty, and itime in whole seconds, e.g. 12,345 ms gives 12; a
     * failing put leaves the object with the fields added so far.
     */
    private static JSONObject record(String msgId, long code, int platform, String data, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("msg_id", msgId == null ? "" : msgId);
            json.put("result", code);
            if (platform != 0) {
                json.put("sdk_type", platform);
            }
            if (!TextUtils.isEmpty(data)) {
                json.put("data", data);
            }
            json.put("itime", System.currentTimeMillis() / 1000);
        } catch (Throwable ignored) {
        }
        return json;
    }

    public static void report(String msgId, long code, Context context) {
        send(context, record(msgId, code, 0, null, "msg_status"));
    }

    public static void report(String msgId, long code, String data, Context context) {
        send(context, record(msgId, code, 0, data, "msg_status"));
    }

    /**
     * The lead id is added only when non-empty; a negative byte platform is still non-zero and is
     * sent as its negative value.
     */
    public static void report(String leadId, String msgId, byte platform, long code, Context context) {
        JSONObject json = record(msgId, code, platform, null, "msg_status");
        try {
            if (!TextUtils.isEmpty(leadId)) {
                json.put("lead_id", leadId);
            }
        } catch (Throwable ignored) {
        }
        send(context, json);
    }

    /**
     * This overload, reportWithType and reportStatus build identical msg_status records, with the
     * platform included when non-zero.
     */
    public static void report(Context context, String msgId, long code, int platform) {
        send(context, record(msgId, code, platform, null, "msg_status"));
    }

    public static void reportWithType(Context context, String msgId, long code, int platform) {
        send(context, record(msgId, code, platform, null, "msg_status"));
    }

    public static void reportStatus(Context context, String msgId, long code, int platform) {
        send(context, record(msgId, code, platform, null, "msg_status"));
    }

    public static void reportAction(String msgId, long code, Context context) {
        send(context, record(msgId, code, 0, null, "msg_action"));
    }

    public static void reportActionWithData(String msgId, long code, String data, Context context) {
        send(context, record(msgId, code, 0, data, "msg_action"));
    }

    /**
     * The anchor travels in the data field, so an empty anchor leaves data out.
     */
    public static void reportEvent(String msgId, String anchor, byte platform, long code, Context context) {
        send(context, record(msgId, code, platform, anchor, "msg_status"));
    }

    public static void reportWithPlatform(String msgId, String data, byte platform, long code, Context context) {
        send(context, record(msgId, code, platform, data, "msg_status"));
    }

    /**
     * In-app records take an int code, widened to the same long result field the message records
     * use.
     */
    public static void reportInApp(String msgId, int code, Context context) {
        send(context, record(msgId, code, 0, null, "inapp_status"));
    }

    public static void sendStat(String msgId, int code, Context context) {
        send(context, record(msgId, code, 0, null, "inapp_status"));
    }

    public static void sendStatWithType(Context context, String msgId, int code, int platform) {
        send(context, record(msgId, code, platform, null, "inapp_status"));
    }

    // One record with the count of each API called since the last report; true once handed on.
    public static boolean reportApiStats(Context context, Map<String, Integer> counts) {
        // Null or empty counts send nothing and return false.
        if (counts == null || counts.isEmpty()) {
            return false;
        }
        try {
            JSONArray items = new JSONArray();
            // Each map entry becomes one item with api and count; the array follows the map's
            // iteration order.
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("api", entry.getKey());
                item.put("count", entry.getValue());
                items.put(item);
            }
            JSONObject json = new JSONObject();
            json.put("type", "api_stat");
            json.put("content", items);
            json.put("itime", System.currentTimeMillis() / 1000);
            return send(context, json);
        } catch (Throwable t) {
            // A JSON failure while building also returns false without sending.
            return false;
        }
    }
}

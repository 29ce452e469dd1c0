/*
 * Reports named events at most once each per process. The two public entry points differ only in
 * whether an extra string and a caller-supplied JSON object are passed, and both funnel into
 * doReportEvent. That method checks a static in-memory set for duplicates, builds a JSON payload
 * with the process name and event fields, and hands it to JsonReporter.report, which sends it on a
 * background task.
 */
package cn.jiguang.report2;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppUtils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class EventReporter {
    /**
     * Thread-safe set of the keys already reported. Because it is static and only in memory, it
     * empties when the process ends, so after a restart each event can be reported again.
     */
    private static final Set<String> reportedKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    
    public static boolean reportEvent(Context c, String eventId, String eventType, String eventName, long eventTime, String eventMessage) {
        return doReportEvent(c, XorStringCodec.xorTransform("").intern(), eventId, eventType, eventName, eventTime, eventMessage, null, null);
    }
    
    public static boolean reportEventWithExtra(Context c, String eventId, String eventType, String eventName, long eventTime, String eventMessage, String eventExtra, JSONObject jsonObject) {
        return doReportEvent(c, XorStringCodec.xorTransform("").intern(), eventId, eventType, eventName, eventTime, eventMessage, eventExtra, jsonObject);
    }

    private static boolean doReportEvent(Context c, final String reportType, String eventId, String eventType, String eventName, long eventTime, String eventMessage, String eventExtra, JSONObject jsonObject) {
        final String TAG = XorStringCodec.xorTransform("").intern();
        final String TAG_0 = XorStringCodec.xorTransform("").intern();
        final String SP = XorStringCodec.xorTransform("").intern();

        // If the context, id, type or name is missing, nothing is reported and the method returns
        // false. The time and message are not checked.
        if (c == null || eventId == null || eventType == null || eventName == null) {
            return false;
        }
        try {

            // Each distinct event is reported only once
            String hitKey = eventId + SP + eventType + SP + eventName + ((eventExtra == null) ? "" : (SP + eventExtra));
            // add returns false for a key already present, so a repeat returns false. The key is
            // recorded before the payload is built, so if a later step throws, a retry with the
            // same fields still counts as a duplicate.
            if (!reportedKeys.add(hitKey)) {
                Logger2.debug(TAG, TAG_0 + hitKey);
                return false;
            }

            // Uses the application context when one exists; otherwise keeps the given context.
            Context _c = c.getApplicationContext();
            if (_c == null) {
                _c = c;
            }
            c = _c;

            String processName = AppUtils.getProcessName(c);

            // Caps the message at 200 characters. For example, a 350-character message keeps only
            // characters 0 to 199.
            if (eventMessage != null && eventMessage.length() > 200) {
                eventMessage = eventMessage.substring(0, 200);
            }

            // A caller-supplied object is filled in place, so the caller's own instance ends up
            // holding these fields too.
            JSONObject eventObject = (jsonObject != null) ? jsonObject : new JSONObject();
            eventObject.put(XorStringCodec.xorTransform("").intern(), processName);
            eventObject.put(XorStringCodec.xorTransform("").intern(), eventId);
            eventObject.put("", eventType);
            eventObject.put("", eventName);
            eventObject.put("", eventTime);
            if (eventExtra != null) {
                eventObject.put("", eventExtra);
            }
            if (eventMessage != null) {
                eventObject.put("msg", eventMessage);
            }

            // The true below only means the payload was handed off. Delivery happens later on a
            // background task, and its failures are not passed back.
            JsonReporter.report(c, reportType, eventObject);

            return true;
        } catch (Throwable t) {
            Logger2.warn(TAG, "" + t.getMessage());
        }
        return false;
    }

}

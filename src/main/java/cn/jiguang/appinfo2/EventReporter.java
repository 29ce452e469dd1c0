/*
 * Records typed events and hands them to the session layer, or keeps them in a JSON file in
 * private storage until they can be delivered. Delivery needs AnalyticsHelper.getDeviceLongValue
 * to be positive. When it is, reportEvent sends the new event and then calls flushEvents to push
 * any backlog; otherwise cacheEvent stores the event. The static hasCachedEvents flag mirrors
 * whether the file holds events, so flushEvents can return without reading it. Each method that
 * reads or writes the file holds a lock on an interned string while doing so.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.action.ActionFilter;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Three states: null means the file has not been checked yet, and true or false is the last
     * known answer. hasEvents fills it lazily, and cacheEvent, loadEvents and clearEvents keep it
     * in step with the file.
     */
    private static volatile Boolean hasCachedEvents = null;

    private static class Event {
        private int type;
        /**
         * Either 0 or 1, set once by computeDelayFlag when create builds the event.
         */
        private int delayFlag;

        private Event(int type) {
            this.type = type;
        }

        public static Event create(int type, long startId, long elapsedRealtime) {
            Event event = new Event(type);
            event.computeDelayFlag(startId, elapsedRealtime);
            return event;
        }

        private JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put(XorStringCodec._se_v1("").intern(), type);
                obj.put(XorStringCodec._se_v1("").intern(), delayFlag);
            } catch (Throwable ignored) {}
            return obj;
        }

        // 两个值相差超过300时标记为1
        private void computeDelayFlag(long startId, long elapsedRealtime) {
            // For example, startId 1000 and elapsedRealtime 1250 give a delta of 250 and a flag of
            // 0, while 1400 gives 400 and a flag of 1. The order of the two arguments does not
            // matter.
            long delta = Math.abs(startId - elapsedRealtime);
            if (delta > 300) delayFlag = 1;
            else delayFlag = 0;
        }
    }

    public static void report(Context context) {
        // Uses type 1 and compares the stored start id with the current uptime clock.
        reportEvent(context, 1, JCoreManager.getStartId(context), SystemClock.elapsedRealtime());
    }

    public static void reportEvent(Context context, int type, long startId, long elapsedRealtime) {
        Event event = Event.create(type, startId, elapsedRealtime);

        long epoch = AnalyticsHelper.getDeviceLongValue(context);
        // A positive value is the precondition for delivery; sendEvent and flushEvents repeat the
        // test because each can be reached on its own.
        if (epoch > 0) {
            sendEvent(context, "");
            SessionController.reportJsonCall(context, event.toJson(), XorStringCodec._se_v1("").intern());
            // Flushing after the live event sends the backlog saved while the value was not yet
            // positive.
            flushEvents(context);
        } else {
            // The event is kept rather than dropped, so a later flushEvents can send it once
            // delivery is possible.
            cacheEvent(context, event.toJson());
        }
    }

    private static void sendEvent(Context context, String props) {
        long epoch = AnalyticsHelper.getDeviceLongValue(context);
        if (epoch <= 0) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return;
        }

        Bundle data = new Bundle();
        data.putInt(XorStringCodec._se_v1("").intern(), 5);

        ActionFilter.send(context, props, XorStringCodec._se_v1("").intern(), data);
    }

    private static void cacheEvent(Context context, JSONObject event) {
        final String LOG_HEAD = XorStringCodec._se_v1("").intern();

        if (event == null) {
            return;
        }

        try {
            // Base info is added when the event is stored, not when it is flushed.
            JSONObject fullEvent = AnalyticsHelper.appendBaseInfo(context, event, XorStringCodec._se_v1("").intern());
            // intern() returns one shared object for equal strings, so this read, append and write
            // of the file is serialized against other blocks that lock an equal string.
            synchronized (XorStringCodec._se_v1("").intern()) {
                JSONObject cache = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
                // A missing or unreadable file starts a fresh cache object, so the first cached
                // event creates the file.
                if (cache == null) {
                    cache = new JSONObject();
                }

                JSONArray arr = cache.optJSONArray(XorStringCodec._se_v1("").intern());
                if (arr == null) arr = new JSONArray();

                arr.put(fullEvent);

                cache.put(XorStringCodec._se_v1("").intern(), arr);

                FileUtils.writeToPrivate(XorStringCodec._se_v1("").intern(), cache);

                // Set after the write so the next flush sees the backlog without re-reading the
                // file.
                hasCachedEvents = true;

                Logger2.debug(XorStringCodec._se_v1("").intern(), LOG_HEAD + cache.toString());
            }
        } catch (Throwable e) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage(), e);
        }
    }

    private static boolean hasEvents() {
        // Fast path with no lock once the flag is known; volatile makes a value written under the
        // lock visible here.
        if (hasCachedEvents != null) {
            return hasCachedEvents;
        }
        synchronized (XorStringCodec._se_v1("").intern()) {
            // Checked again inside the lock because another thread may have filled the flag while
            // this one waited.
            if (hasCachedEvents != null) return hasCachedEvents;

            JSONObject cache = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
            if (cache != null) {
                JSONArray arr = cache.optJSONArray(XorStringCodec._se_v1("").intern());
                // An array that exists but is empty counts as no events, the same as a missing
                // file.
                if (arr != null && arr.length() > 0) {
                    hasCachedEvents = true;
                } else {
                    hasCachedEvents = false;
                }
            } else {
                hasCachedEvents = false;
            }
            return hasCachedEvents;
        }
    }

    public static void flushEvents(Context context) {
        final String LOG_HEAD = XorStringCodec._se_v1("").intern();
        final String NO_EVENTS = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();

        if (!hasEvents()) {
            Logger2.debug(TAG, NO_EVENTS);
            return;
        }

        long epoch = AnalyticsHelper.getDeviceLongValue(context);
        if (epoch <= 0) {
            Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
            return;
        }

        JSONArray arr = loadEvents(context);
        if (arr == null || arr.length() == 0) {
            Logger2.debug(TAG, NO_EVENTS);
            return;
        }

        try {
            // If this throws, clearEvents is skipped and the events stay in the file for the next
            // flush.
            SessionController.reportJsonArray(context, arr);

            Logger2.debug(TAG, LOG_HEAD + arr.length());

            clearEvents(context);
        } catch (Throwable e) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + e.getMessage(), e);
        }
    }

    private static JSONArray loadEvents(Context context) {
        final String LOG_HEAD = XorStringCodec._se_v1("").intern();

        if (!hasEvents()) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        }

        synchronized (XorStringCodec._se_v1("").intern()) {
            JSONObject cache = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
            // A vanished file or an empty array resets the flag to false, so the next hasEvents
            // call skips the file.
            if (cache == null) {
                hasCachedEvents = false;
                Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return null;
            }
            JSONArray arr = cache.optJSONArray(XorStringCodec._se_v1("").intern());
            if (arr == null || arr.length() == 0) {
                hasCachedEvents = false;
                Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return null;
            }
            Logger2.debug(XorStringCodec._se_v1("").intern(), LOG_HEAD + arr.length());
            return arr;
        }
    }

    private static void clearEvents(Context context) {
        synchronized (XorStringCodec._se_v1("").intern()) {
            // Deletes the whole file, so all cached events are dropped at once after a successful
            // report.
            FileUtils.deletePrivate(XorStringCodec._se_v1("").intern());
            hasCachedEvents = false;
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }
}

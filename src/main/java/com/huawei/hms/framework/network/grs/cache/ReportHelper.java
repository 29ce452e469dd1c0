/*
 * Builds one analytics event from a batch of GrsResponse results and sends it through
 * HianalyticsHelper on that helper's report executor. The first successful response, or the last
 * one if none succeeded, becomes the main entry of the event. Every other response is appended to
 * the JSON array as a JSON object, and the array is attached as a string. buildEventMap turns each
 * response into an ordered map of exception or HTTP details, host, start and end times, and
 * duration.
 */
package com.huawei.hms.framework.network.grs.cache;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.ExceptionCode;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.common.hianalytics.HianalyticsBaseData;
import com.huawei.hms.framework.common.hianalytics.HianalyticsHelper;
import com.huawei.hms.framework.common.hianalytics.LinkedHashMapPack;
import com.huawei.hms.framework.network.grs.g.GrsResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHelper {
    /**
     * The work runs later on another thread. That thread removes entries from eventList and adds
     * entries to array, so both are changed after this method returns.
     */
    public static void report(final ArrayList<GrsResponse> eventList,
        final long time, final JSONArray array, final Context context) {
        // Nothing is submitted for a null context, a null or empty list, or when reporting is
        // turned off for this context.
        if (context == null || eventList == null || eventList.size() <= 0 ||
                !HianalyticsHelper.getInstance().isEnableReportNoSeed(context)) {
            return;
        }
        // Submitting to the executor keeps the caller from waiting on event building and sending.
        HianalyticsHelper.getInstance().getReportExecutor().submit(new Runnable() {
            @Override
            public void run() {
                HianalyticsBaseData reportData = new com.huawei.hms.framework.network.grs.g.l.GrsReportData();
                reportData.put(XorStringCodec._se_v1("").intern(), time);
                reportData.put(XorStringCodec._se_v1("").intern(), NetworkUtil.netWork(context));
                // For example, with [failed A, succeeded B, failed C], B becomes the main entry
                // and A and C go into the array.
                Iterator<GrsResponse> iterator = eventList.iterator();
                boolean found = false;
                while (iterator.hasNext()) {
                    GrsResponse responseCache = iterator.next();
                    if (responseCache.isSuccess()) {
                        reportData.put(ReportHelper.buildEventMap(responseCache));
                        // The chosen entry is removed so it is not written a second time into the
                        // array.
                        iterator.remove();
                        found = true;
                        break;
                    }
                }
                // Without a successful entry the last one is reported in its place
                if (!found && eventList.size() > 0) {
                    // With [failed A, failed C], C becomes the main entry and A goes into the
                    // array.
                    GrsResponse responseCache2 = eventList.get(eventList.size() - 1);
                    reportData.put(ReportHelper.buildEventMap(responseCache2));
                    eventList.remove(responseCache2);
                }
                if (eventList.size() > 0) {
                    for (GrsResponse responseCache22 : eventList) {
                        array.put(new JSONObject(ReportHelper.buildEventMap(responseCache22)));
                    }
                }
                // The array may already hold entries from the caller, so its own length decides
                // whether it is attached, not the list's size.
                if (array.length() > 0) {
                    reportData.put(XorStringCodec._se_v1("").intern(), array.toString());
                }
                Logger.d(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern(),
                        new JSONObject(reportData.get()));
                // The event is sent with the map built in reportData and a fixed event name.
                HianalyticsHelper.getInstance().onEvent(reportData.get(),
                        XorStringCodec._se_v1("").intern());
            }
        });
    }

    /**
     * Builds an insertion-ordered map of one response's details for the event or for the array.
     */
    private static LinkedHashMap<String, String> buildEventMap(GrsResponse responseCache) {
        LinkedHashMapPack linkedHashMapPack = new LinkedHashMapPack();
        Exception exception = responseCache.getException();
        // A response with an exception reports its error code, class name and anonymised message.
        // Otherwise it reports the HTTP code and the response error code.
        if (exception != null) {
            linkedHashMapPack.put(XorStringCodec._se_v1("").intern(),
                    ExceptionCode.getErrorCodeFromException(exception));
            linkedHashMapPack.put(XorStringCodec._se_v1("").intern(),
                    exception.getClass().getSimpleName());
            linkedHashMapPack.put(XorStringCodec._se_v1("").intern(),
                    StringUtils.anonymizeMessage(exception.getMessage()));
        } else {
            linkedHashMapPack.put(XorStringCodec._se_v1("").intern(),
                    responseCache.getHttpCode());
            linkedHashMapPack.put(XorStringCodec._se_v1("").intern(),
                    responseCache.getErrorCode());
        }
        try {
            // If the URL cannot be parsed, a warning is logged and the host key is left out, while
            // the remaining fields are still added.
            linkedHashMapPack
                    .put(XorStringCodec._se_v1("").intern(),
                            new URL(responseCache.getUrl()).getHost());
        } catch (MalformedURLException e) {
            Logger.w(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern(), e);
        }
        // Start and end are wall-clock milliseconds set by the request tasks, and the duration
        // comes from the monotonic clock.
        linkedHashMapPack.put(XorStringCodec._se_v1("").intern(),
                responseCache.getStartTime());
        linkedHashMapPack.put(XorStringCodec._se_v1("").intern(),
                responseCache.getEndTime());
        linkedHashMapPack.put("", responseCache.getDuration());
        return linkedHashMapPack.getAll();
    }
}

/*
 * Counts calls to a fixed set of APIs and sends the totals at most about once a day. reportEvent
 * maps an API name to an event name and hands it to a background ReportTask, which increments that
 * event's count in ApiStatStore. reportIfDue schedules a ReportTask with an empty name, which
 * reads all counts, stores the report time, sends the counts and clears them after a successful
 * send. reportIfDue does not call init, so it relies on an earlier init or reportEvent call having
 * set the context.
 */
package cn.jpush.android.stat;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.receiver.SafeRunnable;

import java.util.Map;

public class ApiStatReporter {

    /**
     * Set together by init and read by ReportTask on the executor thread.
     */
    private Context appContext;
    private ApiStatStore statStore;

    public final static ApiStatReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class, so INSTANCE is built on the first getInstance call, and class loading makes
     * that creation happen once.
     */
    private static class InstanceHolder {

        private static final ApiStatReporter INSTANCE = new ApiStatReporter();
    }

    private ApiStatReporter() {}

    public void init(Context context) {
        // Builds the store only when a field is missing, so a later call with another context
        // keeps the first one.
        if (appContext == null || statStore == null) {
            appContext = context.getApplicationContext();
            statStore = new ApiStatStore(appContext);
        }
    }

    /**
     * Counts one call of the given API in the background, if it is one of the tracked APIs.
     *
     * @param context any context; its application context is kept
     * @param apiName name of the called API
     */
    public void reportEvent(Context context, String apiName) {
        init(context);
        // Stays empty for any name outside the list, which makes the call a no-op; apiName must
        // not be null.
        String event = "";
        if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        } else if (apiName.equals(XorStringCodec._se_v1("").intern())) {
            event = XorStringCodec._se_v1("").intern();
        }

        if (TextUtils.isEmpty(event)) {
            return;
        }

        Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + event);

        // The count is written on the executor, not on the caller's thread.
        JCoreHelper.normalExecutor(appContext, null, new ReportTask(event));
    }

    /**
     * Reports the collected counts unless the last report was less than a day ago.
     */
    public void reportIfDue() {
        long lastReportTime = Sp.get(appContext, Key.LastReportApiStatisticTime());
        long currentTime = System.currentTimeMillis();
        // abs keeps the gap positive if the clock moved back, e.g. last 1000 and now 500 give 500.
        long internal = Math.abs(currentTime - lastReportTime);

        // Zero means no report was ever stored, so it is due at once; otherwise a report 3 hours
        // ago (10,800,000 ms) is below 86,400,000 ms and is skipped.
        if (lastReportTime != 0 && internal < 24 * 60 * 60 * 1000) {
            StringBuilder stringBuffer = new StringBuilder(XorStringCodec._se_v1("").intern());
            stringBuffer.append(lastReportTime);
            stringBuffer.append(XorStringCodec._se_v1("").intern());
            stringBuffer.append(currentTime);
            stringBuffer.append(XorStringCodec._se_v1("").intern());
            stringBuffer.append(internal);
            Logger.dd(XorStringCodec._se_v1("").intern(), stringBuffer.toString());

            return;
        }

        // The empty name selects the reporting branch of ReportTask.
        JCoreHelper.normalExecutor(appContext, null, new ReportTask(""));
    }

    /**
     * Counts one API call, or with an empty name reports all counts.
     */
    class ReportTask extends SafeRunnable {

        private String api;

        public ReportTask(String api) {
            this.api = api;
        }

        @Override
        public void execute() {
            try {
                // TextUtils.isEmpty is true for both null and "", and either one means report.
                if (!TextUtils.isEmpty(api)) {
                    statStore.increment(api);
                } else {
                    final Map<String, Integer> stat = statStore.getAllCounts();
                    // With nothing counted, no time is stored, so the next reportIfDue call tries
                    // again.
                    if (null == stat || stat.size() <= 0) {
                        return;
                    } else {
                        // The time is stored before sending, so a failed send still waits a day,
                        // but its counts stay for the next report.
                        Sp.set(appContext, Key.LastReportApiStatisticTime().set(System.currentTimeMillis()));
                    }
                    // counts are cleared only once they were sent
                    if (StatHelper.reportApiStats(appContext, stat)) {
                        statStore.clear();
                    }
                }
            } catch (Throwable tb) {
            }
        }
    }
}

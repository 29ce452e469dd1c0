/*
 * Holds the process-wide session state (active flag, call mode, init flag, sequence number and two
 * timestamps) in static fields and offers thin helpers that forward reports, records and settings
 * to storage, reporting and task classes. processBundle is the main path: recordStateChange
 * updates the state from the bundle, the action is dispatched only when allowed, and updateService
 * always runs last. updateService resumes or pauses the connection from a stored setting, the
 * autoReport flag that applyConfig sets, and the active flag. getStateBundle returns a snapshot of
 * the state for callers.
 */
package cn.jiguang.control;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.RecordStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.cache3.CacheManager;
import cn.jiguang.cache3.ReportManager;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.dispatch2.ActionDispatcher;
import cn.jiguang.internal.JConstants;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.stats2.ConditionChecker;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.DeviceIdManager;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionController {

    /**
     * Written only by recordStateChange: either the mode passed in, or 1/0 taken from the active
     * flag when -1 is passed.
     */
    public static int callMode;

    public static AtomicBoolean active;

    private static final AtomicBoolean initialized;
    private static final AtomicLong sequenceCounter;
    /**
     * Wall-clock time of the last state change; lastElapsedTime holds time since boot for the same
     * moment, and both are written together in recordStateChange.
     */
    private static volatile long lastEventTime;
    private static volatile long lastElapsedTime;
    /**
     * Starts true, so updateService resumes the connection whether or not the session is active
     * until applyConfig stores false.
     */
    private static final AtomicBoolean autoReport;

    static {
        active = new AtomicBoolean();
        initialized = new AtomicBoolean(false);
        sequenceCounter = new AtomicLong(0L);
        lastEventTime = 0L;
        lastElapsedTime = 0L;
        autoReport = new AtomicBoolean(true);
    }

    /**
     * Schedules the runnable on TaskExecutor under the tag name built inline; postTask,
     * postBackground and postToQueue follow the same pattern.
     */
    public static void postWork(Runnable runnable) {
        TaskExecutor.execute(XorStringCodec.xorTransform("").intern(), runnable);
    }

    public static void initSdk(Context context) {
        CacheManager.migrateLegacyFiles(context);
    }

    public static void reportIntEvent(Context context, int i) {
        PrefsStore.put(context, new Setting[]{Setting.intOption04().setValue(Integer.valueOf(i))});
    }

    public static void stopSdk(Context context) {
        RecordStore.clearRecord(context, false);
    }

    /**
     * Each value is read separately, so a concurrent recordStateChange can leave the snapshot
     * mixing old and new fields.
     */
    public static Bundle getStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(XorStringCodec.xorTransform("").intern(), active.get());
        bundle.putInt(XorStringCodec.xorTransform("").intern(), callMode);
        bundle.putBoolean(XorStringCodec.xorTransform("").intern(), initialized.get());
        bundle.putLong(XorStringCodec.xorTransform("").intern(), sequenceCounter.get());
        bundle.putLong(XorStringCodec.xorTransform("").intern(), lastEventTime);
        bundle.putLong(XorStringCodec.xorTransform("").intern(), lastElapsedTime);
        return bundle;
    }

    public static void reportJsonArray(Context context, JSONArray jSONArray) {
        Object[] objArr = {jSONArray};
        JCoreManager.onEvent(context, XorStringCodec.xorTransform("").intern(), 14, null, null, objArr);
    }

    public static void reportJson(Context context, JSONObject jSONObject) {
        ReportManager.reportJson(context, jSONObject, null);
    }

    public static void reportJsonWithTag(Context context, JSONObject jSONObject, String str) {
        JSONObject jSONObject2 = AnalyticsHelper.appendBaseInfo(context, jSONObject, str);
        ReportManager.reportJson(context, jSONObject2, null);
    }

    /**
     * Zero or negative durations are ignored and no timer starts.
     */
    public static void startTimer(Context context, long j) {
        if (j > 0) {
            ConditionChecker.startTimer(context, j);
        }
    }

    /**
     * A null bundle leaves autoReport unchanged and skips the service update; a missing key
     * defaults to true, which keeps the connection resumed.
     */
    public static void applyConfig(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Context applicationContext = AppContext.getAppContext(context);
        boolean z = bundle.getBoolean(XorStringCodec.xorTransform("").intern(), true);
        autoReport.set(z);
        updateService(applicationContext);
    }

    public static void postTask(Runnable runnable) {
        TaskExecutor.execute(XorStringCodec.xorTransform("").intern(), runnable);
    }

    public static void postDelayedTask(Runnable runnable, long j) {
        TaskExecutor.executeDelayed(XorStringCodec.xorTransform("").intern(), runnable, j);
    }

    public static void reportObject(Context context, Object obj) {
        ReportManager.submitData(context, obj);
    }

    public static void reportString(Context context, String str) {
        DeviceIdManager.saveDeviceId(context, str);
    }

    public static void reportJsonCall(Context context, JSONObject jSONObject, String str) {
        JSONObject jSONObject2 = AnalyticsHelper.appendBaseInfo(context, jSONObject, str);
        Object[] objArr = {jSONObject2};
        JCoreManager.onEvent(context, XorStringCodec.xorTransform("").intern(), 14, null, null, objArr);
    }

    public static long getLastElapsedTime() {
        return lastElapsedTime;
    }

    /**
     * Returns the new sequence number: the first call returns 1. Example: recordStateChange(true,
     * -1) sets active, then callMode becomes 1; recordStateChange(false, 3) keeps callMode 3.
     */
    public static long recordStateChange(boolean z, int i) {
        active.set(z);
        initialized.set(true);
        lastEventTime = System.currentTimeMillis();
        lastElapsedTime = SystemClock.elapsedRealtime();
        long jIncrementAndGet = sequenceCounter.incrementAndGet();
        callMode = i;
        // -1 means no explicit mode: derive it from the active flag
        if (i == -1) {
            callMode = z ? 1 : 0;
        }
        return jIncrementAndGet;
    }

    public static void postBackground(Runnable runnable) {
        TaskExecutor.execute(XorStringCodec.xorTransform("").intern(), runnable);
    }

    /**
     * Reads the active flag and mode from the bundle, records them, logs them, then dispatches the
     * bundle unless blocked; updateService runs in the finally block so the connection state
     * follows even on the early return or an exception.
     */
    public static void processBundle(Context context, Bundle bundle) {
        String str = XorStringCodec.xorTransform("").intern();
        if (bundle == null) {
            return;
        }
        try {
            long sequence = recordStateChange(bundle.getBoolean(XorStringCodec.xorTransform("").intern()), bundle.getInt(XorStringCodec.xorTransform("").intern()));
            boolean zGet = JConstants.isCallInit.get();
            Logger2.debug(XorStringCodec.xorTransform("").intern(), new StringBuilder(str).append(active.get()).append(XorStringCodec.xorTransform("").intern()).append(callMode).append(XorStringCodec.xorTransform("").intern()).append(sequence).append(XorStringCodec.xorTransform("").intern()).append(lastElapsedTime).append(XorStringCodec.xorTransform("").intern()).append(zGet).toString());
            // While active, dispatching waits until init has been called. An interval of 120 or
            // more, e.g. 300, is reset so the connection goes back to its base interval.
            if (active.get()) {
                // while active, nothing is dispatched before init has been called
                if (!zGet) {
                    return;
                }
                if (ConnectionController.getInstance().getInterval() >= 120) {
                    ConnectionController.getInstance().resetInterval();
                }
            }
            ActionDispatcher.dispatchAction(context, XorStringCodec.xorTransform("").intern(), bundle);
            // Runs only after a dispatch, so the early return above leaves ServiceInfo2 unchanged.
            ServiceInfo2.setEnabled(active.get());
        } finally {
            updateService(context);
        }
    }

    public static void postToQueue(Runnable runnable) {
        TaskExecutor.execute(XorStringCodec.xorTransform("").intern(), runnable);
    }

    /**
     * Stores the device id from str3 before saving the record, and returns only the result of
     * saveRecord.
     */
    public static boolean validateAndRecord(Context context, long j, String str, String str2, String str3) {
        reportString(context, str3);
        return RecordStore.saveRecord(context, j, str, str2, str3);
    }

    /**
     * When the stored boolOption23 setting is true nothing changes. Otherwise the connection
     * resumes if autoReport is on or the session is active, and pauses only when both are false;
     * errors are logged and never thrown.
     */
    public static void updateService(Context context) {
        try {
            Context applicationContext = AppContext.getAppContext(context);
            boolean zBooleanValue = PrefsStore.get(applicationContext, Setting.boolOption23()).booleanValue();
            if (zBooleanValue) {
                return;
            }
            boolean z = autoReport.get();
            if (z) {
                ConnectionController.getInstance().resumeService(applicationContext);
            } else if (active.get()) {
                ConnectionController.getInstance().resumeService(applicationContext);
            } else {
                ConnectionController.getInstance().pause(applicationContext);
            }
        } catch (Throwable th) {
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + th.getMessage());
        }
    }
}

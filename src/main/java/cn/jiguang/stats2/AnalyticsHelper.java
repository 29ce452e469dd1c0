/*
 * A static facade for the analytics module, mostly thin delegations to PrefsStore, RecordStore,
 * ActionCenter, CryptoUtil and similar helpers. The real logic sits in three places.
 * applyRemoteConfig turns a config JSON into persisted switches, limits and an expiry time, then
 * schedules uploads or log deletion. hookActivityLifecycle registers the shared ActivityLifecycle
 * with the Application under a class-wide lock. isReportExpired and getSessionTime read back
 * timestamps stored in PrefsStore. Shared state lives in the static activityLifecycle, the
 * JConstants flags and PushServiceManager.timeCheckPassed.
 */
package cn.jiguang.stats2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control2.ActionCenter;
import cn.jiguang.analytics.page.ActivityLifecycle;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.tasks.Task;
import cn.jiguang.tasks.TaskExecutor;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.PrefsStore2;
import cn.jiguang.cache2.RecordStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control3.CountGuard;
import cn.jiguang.control3.FileLogWriter;
import cn.jiguang.control3.Logger2;
import cn.jiguang.control3.ReportUploader;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.prefs.config.ConfigConstants;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.DateUtils;
import cn.jiguang.util.DeviceIdManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    /**
     * One instance for the whole process. Callbacks passed to registerLifecycleCallback and
     * unregisterLifecycleCallback are attached to this object, and it is the same object that
     * hookActivityLifecycle registers with the Application.
     */
    private static ActivityLifecycle activityLifecycle = new ActivityLifecycle();

    public static int getIntConfig(Context context) {
        return PrefsStore.get(context, Setting.intConfig());
    }

    public static long getDeviceLongValue(Context context) {
        return RecordStore.getCounter(context);
    }

    public static long getDeviceTimestamp(Context context) {
        return RecordStore.getStoredCounter(context);
    }

    public static String getSessionId(Context context) {
        return DeviceIdManager.getDeviceId(context);
    }

    public static String getDeviceSerial(Context context) {
        return AppInfo.loadChannel(context);
    }

    public static String getAppKey(Context context) {
        return PrefsStore.get(context,Setting.appKey());
    }

    public static String readStoredString(Context context) {
        return PrefsStore.get(context, Setting.storedString());
    }

    /**
     * encrypt and decrypt both use ConfigConstants.cryptoKey, so text produced by encrypt must be
     * read back through decrypt or another CryptoUtil call with that key.
     */
    public static String encrypt(String  input) {
        return CryptoUtil.encryptString(input,ConfigConstants.cryptoKey);
    }

    public static String decrypt(String input) {
        return CryptoUtil.decryptString(input, ConfigConstants.cryptoKey);
    }

    public static String getStoredId(Context context) {
        return RecordStore.getStoredId(context);
    }

    public static String getPackageVersion(Context context) {
        return RecordStore.getStoredToken(context);
    }

    public static void addAction(String action, String value) {
        ActionManager.addAction(action,value);
    }

    public static void registerLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        activityLifecycle.addActivityLifecycleCallbacks(callbacks);
    }

    public static void unregisterLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        activityLifecycle.removeActivityLifecycleCallbacks(callbacks);
    }

    public static ActivityLifecycle getActivityLifecycle() {
        return activityLifecycle;
    }

    public static String getDeviceInfo(Context context) {
        return AppInfo.getAppKey(context);
    }

    public static Object getActionMap() {
        return ActionManager.getActionMap();
    }

    /**
     * Builds the object when the caller passes null, so the result is never null. A JSONException
     * is only logged, and the partly filled object is still returned.
     */
    public static JSONObject appendBaseInfo(Context context, JSONObject jsonObject, String userId) {

        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        try {
            // The key for the time value is one of two fixed strings, chosen by whether userId
            // equals a fixed string; the value itself comes from ConditionChecker.getTimeValue.
            jsonObject.put(TextUtils.equals(userId, XorStringCodec._se_v1("").intern()) ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern(), ConditionChecker.getTimeValue(context));
            jsonObject.put(XorStringCodec._se_v1("").intern(), userId);
            String appKeyJObj = PrefsStore.get(context, Setting.appKey());
            // The app key is added only when the stored value is non-empty; otherwise the object
            // carries only the time value and userId.
            if (!TextUtils.isEmpty(appKeyJObj)) {
                jsonObject.put("", appKeyJObj);
            }
        } catch (JSONException exception) {
            Logger2.info("", XorStringCodec._se_v1("").intern() + exception);
        }
        return jsonObject;
    }

    /**
     * Holds the same class monitor as the block in hookActivityLifecycle, and passes true so the
     * process name is checked before hooking.
     */
    public static synchronized void init(Context context) {
        hookActivityLifecycle(context, true);
    }

    public static Integer getCachedVersion(Context context) {
        Object param = ActionCenter.getInstance().fetchData(
                context, XorStringCodec._se_v1("").intern(),
                30006);
        // Any non-Integer result, including null, becomes null, so callers must check for null
        // before unboxing.
        if (param instanceof Integer) {
            return (Integer) param;
        } else {
            return null;
        }
    }

    public static boolean isSwitchOn(String key) {
        return ActionCenter.getInstance().hasAction(key);
    }

    /**
     * Reads the string under a fixed key from the Bundle stored under key 2, and parses it. "30"
     * gives 30. The result is 0 when key 2 is absent or the string is not all digits. It is also 0
     * when anything throws: a null map fails at the log call, a null string fails in isDigitsOnly,
     * and "" passes isDigitsOnly but fails parseInt. All of these land in the empty catch.
     */
    public static int getConfigIntValue() {
        String TAG = XorStringCodec._se_v1("").intern();
        int threshold = 0;
        try {
            Map<Integer, Bundle> paramsMap = ActionCenter.getInstance().getPInfoMap();
            Logger2.debug(XorStringCodec._se_v1("").intern(), TAG + paramsMap.toString());
            if (paramsMap != null && paramsMap.containsKey(2)) {
                Bundle bundle = paramsMap.get(2);
                String digitStr = bundle.getString(XorStringCodec._se_v1("").intern());
                if (TextUtils.isDigitsOnly(digitStr)) {
                    threshold = Integer.parseInt(digitStr);
                }
            }
        } catch (Throwable t) {
        }
        return threshold;
    }

    public static void applyConfig(Context context, JSONObject config) {
        applyRemoteConfig(context, config, false);
    }

    /**
     * A null config or any other Throwable is caught and logged, and settings already written
     * before the failure stay written. A missing global object leaves everything unchanged.
     * Missing keys read as 0 through optInt, which turns the analysis and log switches off.
     */
    public static void applyRemoteConfig(Context context, JSONObject config, boolean isFromRemote) {
        String TAG = XorStringCodec._se_v1("").intern();
        String TAG_CHANGE = XorStringCodec._se_v1("").intern();
        String TAG_ADJUST = XorStringCodec._se_v1("").intern();
        try {
            JSONObject globalObj = config.optJSONObject(XorStringCodec._se_v1("").intern());
            if (globalObj != null) {
                int analysisSwitch = globalObj.optInt(XorStringCodec._se_v1("").intern());
                int logSwitch = globalObj.optInt(XorStringCodec._se_v1("").intern());
                int intMode = globalObj.optInt(XorStringCodec._se_v1("").intern());
                if (isFromRemote) {
                    // Only a remote config writes this setting, and a missing key defaults to 1.
                    int intValue = globalObj.optInt(XorStringCodec._se_v1("").intern(), 1);
                    PrefsStore2.setIntSetting(context, intValue);
                    Logger2.debug(TAG, TAG_ADJUST + intValue + XorStringCodec._se_v1("").intern() + PrefsStore2.getIntSetting(context));
                }
                PrefsStore.put(context, new Setting[]{Setting.analysisSwitch().setValue(analysisSwitch)});
                // The log flag is set in memory and then persisted, so the current process reacts
                // without re-reading PrefsStore.
                JConstants.CMD_TO_PRINT_ALL_LOG = logSwitch == 1;
                PrefsStore.put(context, new Setting[]{Setting.logSwitch().setValue(logSwitch)});
                int intValue = globalObj.optInt(XorStringCodec._se_v1("").intern());
                // fall back to 7 days when no positive value is configured
                if (intValue <= 0) {
                    intValue = 7;
                }
                // A configured 3 stores DateUtils.millisAfterDays(3) as the expiry. getSessionTime
                // later measures the remaining window against it.
                PrefsStore.put(context, new Setting[]{Setting.expireTime().setValue(DateUtils.millisAfterDays(intValue))});
                Logger2.debug(TAG, TAG_CHANGE + globalObj + XorStringCodec._se_v1("").intern() + isFromRemote);
                if (analysisSwitch == 1) {
                    PushServiceManager.timeCheckPassed = true;
                    // The count limit has a floor of 10: 5 or a missing key stores 10, and 50
                    // stores 50.
                    int countLimit = Math.max(globalObj.optInt(XorStringCodec._se_v1("").intern()), 10);
                    PrefsStore.put(context, new Setting[]{Setting.countLimit().setValue(countLimit)});
                    if (intMode == 1) {
                        ReportUploader.scheduleCacheUpload(context);
                    }
                    if (!isFromRemote || PrefsStore2.getIntSetting(context) != 1) {
                        return;
                    }
                    Logger2.debug(TAG, "");
                } else {
                    PushServiceManager.timeCheckPassed = false;
                    // With analysis off, nothing more happens unless CountGuard.isZero is true. In
                    // that case the log directory is deleted on a background task and the method
                    // returns when the PrefsStore2 boolean is false; when it is true, control
                    // falls through to the backup.
                    if (!CountGuard.isZero(context)) {
                        return;
                    }
                    if (!PrefsStore2.getBooleanSetting(context)) {
                        TaskExecutor.execute("", new Task() {
                            @Override
                            public void run() {
                                FileLogWriter.deleteLogDir();
                            }
                        });
                        return;
                    }
                }
                ReportUploader.scheduleCacheBackup(context);
            }
        } catch (Throwable throwable) {
            Logger2.error(TAG, "" + throwable.getMessage());
        }
    }

    /**
     * Wraps params in a one-element array, so a null params still sends one null element, and
     * passes it to JCoreManager.onEvent with code 14 and no extra callbacks.
     */
    public static void reportEvent(Context context, Object params) {
        Object[] args = {params};
        JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 14, null, null, args);
    }

    public static void hookActivityLifecycle(Context context, boolean isNeedToCheckProcess) {
        String TAG_ADD = XorStringCodec._se_v1("").intern();
        String TAG_HOOK = XorStringCodec._se_v1("").intern();
        String TAG_LOG = XorStringCodec._se_v1("").intern();
        String TAG = XorStringCodec._se_v1("").intern();
        synchronized (AnalyticsHelper.class) {
            try {
                // The flag being true means registration has not happened yet or must be retried.
                // When it is false, the call only logs.
                if (JConstants.isInstrumentationHookFailed) {
                    Context applicationContext = context.getApplicationContext();
                    String packageName = applicationContext.getPackageName();
                    // When isNeedToCheckProcess is false, the package name stands in for the
                    // process name, so the check below passes whenever the package name is
                    // non-empty.
                    String processName = isNeedToCheckProcess ? AppUtils.getProcessName(applicationContext) : packageName;
                    // only register callbacks in the main process
                    if (!TextUtils.isEmpty(processName) && TextUtils.equals(packageName, processName)) {
                        try {
                            // The flag is cleared before registering, so a second caller entering
                            // after this point skips registration. A failure inside this inner
                            // try, such as a context that is not an Application, is only logged
                            // and leaves the flag false.
                            JConstants.isInstrumentationHookFailed = false;
                            ((Application) applicationContext).registerActivityLifecycleCallbacks(activityLifecycle);
                            Logger2.debug(XorStringCodec._se_v1("").intern(), TAG_ADD + packageName + XorStringCodec._se_v1("").intern() + processName);
                        } catch (Throwable error) {
                            Logger2.warn(XorStringCodec._se_v1("").intern(), TAG_HOOK + error);
                        }
                    } else {
                        Logger2.debug(XorStringCodec._se_v1("").intern(), TAG_LOG + processName);
                    }
                } else {
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                }
            } catch (Throwable error2) {
                Logger2.warn(XorStringCodec._se_v1("").intern(), TAG + error2);
                // Failures outside the inner try, such as a null context or getProcessName
                // throwing, set the flag back to true so a later call tries again.
                JConstants.isInstrumentationHookFailed = true;
            }
        }
    }

    /**
     * Returns false outright only when autoFlush is explicitly false; a null setting falls through
     * to the interval check.
     */
    public static boolean isReportExpired(Context context) {
        String TAG = XorStringCodec._se_v1("").intern();
        String TAG_SWITCH = XorStringCodec._se_v1("").intern();
        Logger2.debug(TAG_SWITCH, TAG);
        Boolean isAutoFlush = PrefsStore.get(context, Setting.autoFlush());
        if (isAutoFlush != null && !isAutoFlush) {
            Logger2.fileDebug(TAG_SWITCH, "");
            return false;
        }

        long minInternal = PrefsStore.get(context, Setting.minInterval());
        long lastTime = PrefsStore.get(context, Setting.lastReportTime());
        Logger2.debug(TAG_SWITCH, XorStringCodec._se_v1("").intern() + lastTime + XorStringCodec._se_v1("").intern() + minInternal);
        // Example: last report at 1000 with a 500 ms interval gives true only once the current
        // time passes 1500. An interval of 0 or less always gives true.
        if (lastTime > 0) {
            if (minInternal <= 0) {
                return true;
            }
            if (System.currentTimeMillis() > (minInternal + lastTime)) {
                return true;
            }
            return false;
        } else {
            // On the first call with no stored time, the current time is stamped as the last
            // report time, and the result is true only when no positive interval is configured.
            PrefsStore.put(context, new Setting[]{Setting.lastReportTime().setValue(System.currentTimeMillis())});
            return minInternal <= 0;
        }
    }

    private static final AnalyticsHelper instance = new AnalyticsHelper();
    /**
     * Written by sendCurrentState and volatile so other threads see the latest stamp; in this
     * class it is read only for logging.
     */
    private volatile long stateSentAt;

    public static AnalyticsHelper getInstance() {
        return instance;
    }

    public static String getDeviceIdentifier(Context context) {
        return RecordStore.getIdentifier(context);
    }

    // Milliseconds left of the log-collection window that the remote config opened (0 when closed).
    public static long getSessionTime(Context context) {
        Long expire = PrefsStore.get(context, Setting.expireTime());
        // Example: an expiry 10000 ms from now gives 10000. A missing or past expiry gives 0.
        long left = expire == null ? 0L : expire - System.currentTimeMillis();
        return left > 0 ? left : 0L;
    }

    public void sendCurrentState() {
        // Stamps the time on the shared instance and logs it; no state is actually sent here.
        stateSentAt = System.currentTimeMillis();
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + stateSentAt);
    }
}

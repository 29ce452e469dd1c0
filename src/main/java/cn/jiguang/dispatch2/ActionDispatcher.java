/*
 * Routes named actions from other SDK parts to their handlers and builds the JSON reports sent
 * back. dispatchAction resolves the action string in two passes: first against actions that accept
 * any payload and may return a value, then, only when the payload is a Bundle, against actions
 * that read arguments from it. A binary record in a bundle is decoded by parseBundleJson, which
 * keeps its leading sequence id in the static sequenceId. dispatchCode then replies through
 * sendReport, which packs that stored id with the body from buildReportJson, before routing the
 * code to its handler. Startup work is queued on SessionController's worker and continues in
 * scheduleTasks.
 */
package cn.jiguang.dispatch2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.appinfo.AppInfoReporter;
import cn.jiguang.appinfo.ReportTask;
import cn.jiguang.appinfo.WakeUpTask;
import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.async.Task;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.config3.ConfigFetcher;
import cn.jiguang.config3.Scheduler;
import cn.jiguang.config3.WakeManager;
import cn.jiguang.control.SessionController;
import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control2.ReportSender;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.lifecycle.LifecycleTracker;
import cn.jiguang.message.MessageHandler;
import cn.jiguang.notify.NotificationReporter;
import cn.jiguang.prefs.PrefCache;
import cn.jiguang.prefs.config.ConfigConstants;
import cn.jiguang.startup.StartupHelper;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.DeviceIdManager;

import java.nio.ByteBuffer;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionDispatcher {
    public static String tag = "";
    /**
     * Holds the id read from the most recently parsed record, and is 0 until one is parsed;
     * sendReport packs whatever value is here, so a reply matches a record only if parseBundleJson
     * ran for it first.
     */
    private static long sequenceId;

    public ActionDispatcher() {
        super();
    }

    /**
     * Returns a value only for the first-table actions at indexes 1, 2, 3, 4 and 8, and those
     * return before the Bundle pass runs; every other path returns null after its side effects. A
     * null context or an empty action logs a warning and returns null. Any Throwable from a
     * handler, including JSON parse errors in the Bundle cases, is logged with its message and
     * also yields null.
     */
    public static Object dispatchAction(final Context context, final String action, final Object payload) {
        String logTag = XorStringCodec._se_v1("").intern();
        try {
            if (context == null) {
                Logger2.warn(logTag, XorStringCodec._se_v1("").intern());
                return null;
            }
            if (TextUtils.isEmpty(action)) {
                Logger2.warn(logTag, XorStringCodec._se_v1("").intern());
                return null;
            }
            // map the action key to the index of its handler
            int index;
            // Each case compares the hash first and then confirms the exact string with equals, so
            // a different string that shares a hash gets -1 and runs no handler.
            switch (action.hashCode()) {
                case -879126258:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 7 : -1;
                    break;
                case -24181482:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 1 : -1;
                    break;
                case 385278662:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 0 : -1;
                    break;
                case 781805572:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 4 : -1;
                    break;
                case 805881853:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 2 : -1;
                    break;
                case 1282759650:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 6 : -1;
                    break;
                case 1567409176:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 3 : -1;
                    break;
                case 1660517635:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 5 : -1;
                    break;
                case 1976348689:
                    index = action.equals(XorStringCodec._se_v1("").intern()) ? 8 : -1;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index) {
                case 0:
                    Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
                    // Startup is posted to SessionController rather than run here, so this call
                    // returns null at once. Inside the runnable the steps run in order: prepare,
                    // load, start the lifecycle tracker, then scheduleTasks.
                    SessionController.postWork(new Runnable() {
                        @Override
                        public void run() {
                            StartupHelper.prepare(context);
                            StartupHelper.load(context);
                            LifecycleTracker.getInstance().start();
                            ActionDispatcher.scheduleTasks(context, payload);
                        }
                    });
                    break;
                case 1:
                    return ServiceInfo2.getBundleInfo();
                case 2:
                    return WakeUpTask.getEnabledState(context);
                case 3:
                    return WakeUpTask.runWakeUpTask(context, payload);
                case 4:
                    return ServiceInfo2.getConfigJson();
                case 5:
                    // Feature 1800 gates the notification-status report; this path always reports
                    // status 1, while the startup path reports 0 or 2 through getFlag.
                    if (ServiceInfo2.isFeatureEnabled(1800)) {
                        NotificationReporter.reportNotificationStatus(context, 1);
                    }
                    ServiceInfo2.reportEvent(AnalyticsHelper.getDeviceLongValue(context), AnalyticsHelper.getPackageVersion(context), AnalyticsHelper.getDeviceIdentifier(context));
                    break;
                case 6:
                    Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
                    // The stored setting is reported before debug mode is switched on.
                    ServiceInfo2.reportLong(PrefsStore.get(context, Setting.settingLong12()).longValue());
                    ServiceInfo2.setDebug(true);
                    break;
                case 7:
                    Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
                    break;
                case 8:
                    return ServiceInfo2.getChannelName();
                default:
                    break;
            }
            // A payload that is null or not a Bundle skips the second table, so only the
            // first-table actions can act on it.
            Bundle bundle = payload instanceof Bundle ? ((Bundle) payload) : null;
            if (bundle != null) {
                // actions that carry their arguments in a Bundle
                int bundleIndex;
                switch (action.hashCode()) {
                    case -1921540966:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 10 : -1;
                        break;
                    case -1485564867:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 7 : -1;
                        break;
                    case -955011762:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 0 : -1;
                        break;
                    case -955005568:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 1 : -1;
                        break;
                    case -691876648:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 3 : -1;
                        break;
                    case -504314929:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 9 : -1;
                        break;
                    case -50423372:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 11 : -1;
                        break;
                    case 98618:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 4 : -1;
                        break;
                    case 112894784:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 5 : -1;
                        break;
                    case 1196294537:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 12 : -1;
                        break;
                    case 1391522972:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 2 : -1;
                        break;
                    case 1995819041:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 8 : -1;
                        break;
                    case 2063320150:
                        bundleIndex = action.equals(XorStringCodec._se_v1("").intern()) ? 6 : -1;
                        break;
                    default:
                        bundleIndex = -1;
                        break;
                }
                switch (bundleIndex) {
                    case 3:
                        // splitToList drops empty pieces and gives an empty list for a null or
                        // empty string. The bundle is passed on to ServiceInfo2 after the URLs are
                        // set.
                        ConfigFetcher.setUrls(ActionDispatcher.splitToList(bundle.getString(XorStringCodec._se_v1("").intern())));
                        ServiceInfo2.sendMessage(bundle);
                        break;
                    case 4:
                        handleBundle(context, bundle);
                        break;
                    case 5: {
                        // getInt defaults to -1 here, so a missing type is treated the same as an
                        // explicit -1.
                        int type = bundle.getInt(XorStringCodec._se_v1("").intern(), -1);
                        String message;
                        // handleWake runs only when both the string value is non-empty and the
                        // type is not -1. Either gap chooses a warning message instead. The break
                        // below leaves the switch early, so the warning is skipped when the wake
                        // is handled.
                        if (TextUtils.isEmpty(bundle.getString(XorStringCodec._se_v1("").intern()))) {
                            message = XorStringCodec._se_v1("").intern();
                        } else {
                            if (type != -1) {
                                WakeManager.handleWake(context, bundle, type);
                                break;
                            }
                            message = XorStringCodec._se_v1("").intern();
                        }
                        Logger2.warn(logTag, message);
                        break;
                    }
                    case 6:
                        new MessageHandler().handle(context, bundle);
                        break;
                    case 7:
                        if (ServiceInfo2.isFeatureEnabled(1800)) {
                            // Unlike action 5, the status comes from the bundle; getInt gives 0
                            // when the key is missing.
                            NotificationReporter.reportNotificationStatus(context, bundle.getInt(XorStringCodec._se_v1("").intern()));
                        }
                        break;
                    case 8:
                        PrefCache.saveSwitch(context, bundle.getBoolean(XorStringCodec._se_v1("").intern()));
                        break;
                    case 9:
                        if (bundle != null) {
                            // The string is decrypted with the fixed config key and must be valid
                            // JSON. Otherwise the JSONObject constructor throws, and the outer
                            // catch logs it.
                            String config = CryptoUtil.decryptString(bundle.getString(XorStringCodec._se_v1("").intern()), ConfigConstants.CONFIG_KEY);
                            AnalyticsHelper.applyRemoteConfig(context, new JSONObject(config), true);
                        }
                        break;
                    case 10: {
                        boolean enabled = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                        Scheduler.getInstance().setEnabled(context, enabled);
                        break;
                    }
                    case 11:
                        // getInt returns 0 for a missing key, so the tertiary identifier is
                        // refreshed only when the bundle explicitly holds 2000.
                        if (bundle != null && bundle.getInt(XorStringCodec._se_v1("").intern()) == 2000) {
                            AppUtils.getInstance().getTertiaryIdentifier(context, true);
                        }
                        break;
                    case 12:
                        // getBoolean defaults to false, so both identifiers are refreshed only
                        // when the flag is present and true.
                        if (bundle != null && bundle.getBoolean(XorStringCodec._se_v1("").intern())) {
                            AppUtils.getInstance().getPrimaryIdentifier(context, true);
                            AppUtils.getInstance().getSecondaryIdentifier(context, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch(Throwable error) {
            Logger2.warn(logTag, XorStringCodec._se_v1("").intern() + error.getMessage());
        }

        return null;
    }

    /**
     * Gathers app, device and SDK fields from DeviceInfo, ActionCenter, DeviceIdManager and
     * AppUtils into one flat JSON object and returns it as a string. Any JSONException from a put
     * is swallowed, and the method then returns null.
     */
    public static String buildReportInfo(final Context context) {
        String result = null;
        try {
            DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
            JSONObject info = new JSONObject();
            info.put(XorStringCodec._se_v1("").intern(), ServiceInfo2.getJsonArray());
            info.put(XorStringCodec._se_v1("").intern(), context.getPackageName());
            info.put(XorStringCodec._se_v1("").intern(), AppInfo.getAppKey(context));
            // This field is always written as the constant 0.
            info.put(XorStringCodec._se_v1("").intern(), 0);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.appVersion);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.osInfo);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.deviceId);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.imei);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.device);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.channel);
            JSONObject states = new JSONObject();
            // Version entries for priorities 0 through 5 are written in order into a nested
            // object, which is then stored as a single field of the outer object.
            states.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getSdkVersionByPriority(0));
            states.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getSdkVersionByPriority(1));
            states.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getSdkVersionByPriority(2));
            states.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getSdkVersionByPriority(3));
            states.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getSdkVersionByPriority(4));
            states.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getSdkVersionByPriority(5));
            info.put(XorStringCodec._se_v1("").intern(), states);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.deviceFlag);
            info.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getRegVersions());
            info.put(XorStringCodec._se_v1("").intern(), DeviceIdManager.idSource);
            info.put(XorStringCodec._se_v1("").intern(), DeviceIdManager.loadStoredDeviceId(context));
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.sessionId);
            info.put(XorStringCodec._se_v1("").intern(), deviceInfo.accountId);
            info.put(XorStringCodec._se_v1("").intern(), AppUtils.getInstance().getIdentifierByName(context, "", false));
            result = info.toString();
        }
        catch(JSONException error) {
        }

        return result;
    }

    /**
     * Returns an empty list for null or empty input, skips empty pieces so repeated separators add
     * nothing, and returns null only if splitting throws.
     */
    private static LinkedList<String> splitToList(String s) {
        try {
            LinkedList<String> list = new LinkedList<>();
            if(s != null && s.length() > 0) {
                String[] parts = s.split(XorStringCodec._se_v1("").intern());
                int count = parts.length;
                int position = 0;
                while(position < count) {
                    String part = parts[position];
                    if(!TextUtils.isEmpty(part)) {
                        list.add(part);
                    }

                    ++position;
                }
            }

            return list;
        }
        catch(Throwable error) {
            return null;
        }
    }

    /**
     * Reads the record from a byte-array extra in the bundle and returns the parsed JSON, or null
     * on any failure after logging it. sequenceId is assigned before the length and content are
     * read, so a record that fails later still updates the stored id.
     */
    private static JSONObject parseBundleJson(final Bundle bundle) {
        String logTag = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            // layout: 8-byte sequence id, 2-byte length, then the encoded JSON text
            ByteBuffer buffer = ByteBuffer.wrap(bundle.getByteArray(XorStringCodec._se_v1("").intern()));
            sequenceId = buffer.getLong();
            // The length is read as a signed short. For example, 0x0010 reads 16 content bytes,
            // while any value above 0x7FFF is negative and makes the array allocation throw. A
            // buffer shorter than the header or the stated length underflows, and the catch
            // returns null in all these cases.
            byte[] content = new byte[buffer.getShort()];
            buffer.get(content);
            String json = new String(content, XorStringCodec._se_v1("").intern());
            Logger2.debug(logTag, prefix.concat(json));
            return new JSONObject(json);
        }
        catch(Exception error) {
            Logger2.warn(logTag, XorStringCodec._se_v1("").intern() + error.getMessage());
            return null;
        }
    }

    public static void sendReport(final Context context, int code) {
        // The request id comes from ReportSender for each call. The body is null for every code
        // except 53, because buildReportJson only builds that one.
        long rid = ReportSender.nextId();
        String json = ActionDispatcher.buildReportJson(context, code);
        byte[] data = ReportPackets.pack(ActionDispatcher.sequenceId, json);
        ReportSender.getInstance().sendProtocol(context, rid, 25, 1, data, XorStringCodec._se_v1("").intern());
    }

    private static void handleBundle(final Context context, final Bundle bundle) {
        // Parsing and dispatch come first; a record that fails to parse makes dispatchCode return
        // at once, but the bundle is still forwarded through sendCommand.
        ActionDispatcher.dispatchCode(context, ActionDispatcher.parseBundleJson(bundle));
        ServiceInfo2.sendCommand(bundle);
    }

    /**
     * Every non-null object triggers sendReport before any handler runs, even codes with no
     * handler. optInt yields 0 for a missing code, which gets a reply with a null body and nothing
     * else.
     */
    public static void dispatchCode(final Context context, final JSONObject jsonObject) {
        if(jsonObject == null) {
            return;
        }

        int code = jsonObject.optInt(XorStringCodec._se_v1("").intern());
        ActionDispatcher.sendReport(context, code);
        // Code 50 passes the whole object to AppInfoReporter. Code 70 schedules a wake-up, and
        // code 82 applies the object as remote config; any other code ends after the reply.
        if(code != 50) {
            switch(code) {
                case 70: {
                    WakeUpTask.scheduleWakeUp(context);
                    break;
                }
                case 82: {
                    AnalyticsHelper.applyRemoteConfig(context, jsonObject, true);
                    break;
                }
            }

            return;
        }

        AppInfoReporter.report(context, jsonObject);
    }

    /**
     * Gives 2 only when the payload is a Bundle whose flag is true. A null payload, a non-Bundle
     * payload, or a missing or false flag gives 0.
     */
    private static int getFlag(Object object) {
        return object instanceof Bundle
                && ((Bundle) object).getBoolean(XorStringCodec._se_v1("").intern()) ? 2 : 0;
    }

    /**
     * Builds the reply body only for code 53: the report-info object plus a nested object with two
     * ActionCenter entries, wrapped in an outer object that holds 53 and that report. Any other
     * code, or a JSONException, gives null.
     */
    public static String buildReportJson(final Context context, int code) {
        if(code != 53) {
            return null;
        }

        try {
            String reportInfo = ActionDispatcher.buildReportInfo(context);
            JSONObject reportObject = new JSONObject(reportInfo);
            JSONObject counts = new JSONObject();

            counts.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getProInfo(context));

            counts.put(XorStringCodec._se_v1("").intern(), ActionCenter.getInstance().getJgInfo(context));

            reportObject.put(XorStringCodec._se_v1("").intern(), counts);

            JSONObject result = new JSONObject();
            result.put(XorStringCodec._se_v1("").intern(), 53);
            result.put(XorStringCodec._se_v1("").intern(), reportObject);

            return result.toString();
        }
        catch(JSONException ex) {
            return null;
        }
    }

    private static void scheduleTasks(final Context context, final Object payload) {
        // The notification report is delayed by the value stored under feature 1800 and runs only
        // when that feature is enabled. getFlag reads the original startup payload when the
        // delayed task fires.
        if(ServiceInfo2.isFeatureEnabled(1800)) {
            SessionController.postDelayedTask(new Task() {
                @Override
                public void execute() {
                    NotificationReporter.reportNotificationStatus(context, ActionDispatcher.getFlag(payload));
                }
            }, ServiceInfo2.getLongValue(1800));
        }

        // These three steps run straight away on the worker, after the delayed task has been
        // queued.
        WakeUpTask.runWakeUpTask(context, "");
        AppInfoReporter.report(context, null);
        ReportTask.getInstance().schedule(context);
    }
}

/*
 * Static state of the core service held in concurrent maps and volatile fields, plus getters that
 * read app, locale, build, telephony and network details from the platform. Setters only store
 * values, and the three bundle methods keep just the last bundle given. Key lookups return null,
 * or 0 for longs, when the key is null or absent. Getters that query the platform catch failures
 * and return an empty string or null instead of throwing.
 */
package cn.jiguang.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jiguang.internal.JConstants;

// Process-wide state of the core service and what it knows of the app and device.
public class ServiceInfo2 {
    /**
     * Strings by key: reportEvent writes "event", and the id, alias and registration getters read
     * fixed keys. ConcurrentHashMap throws on a null key, hence the null checks in the lookups.
     */
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    /**
     * Longs by string key, read by getLongOf and removed by reset.
     */
    private static final Map<String, Long> intervals = new ConcurrentHashMap<>();
    /**
     * Longs by feature number; a feature counts as enabled by its presence alone.
     */
    private static final Map<Integer, Long> featureValues = new ConcurrentHashMap<>();
    private static volatile boolean enabled;
    private static volatile boolean debug;
    private static volatile boolean flag;
    private static volatile int state;
    /**
     * Never null: setStringValue turns null into an empty string, and both channel getters return
     * this field.
     */
    private static volatile String stringValue = "";
    private static volatile long reportedLong;
    /**
     * Each of sendMessage, sendCommand and sendBundle replaces this, so only the most recent
     * bundle is kept.
     */
    private static volatile Bundle lastBundle;

    /**
     * Getters that use this either check it for null or catch any throwable.
     */
    private static Context ctx() {
        return JConstants.getAppContext();
    }

    /**
     * Sets enabled to true on every call, overriding an earlier setEnabled(false).
     */
    public static void initialize(Context context) {
        JConstants.getAppContext(context);
        enabled = true;
    }

    // Starts the core service of this app.
    public static void startService(Context context) {
        // Targets JCommonService by explicit class name in this app's own package; any failure,
        // such as the platform refusing the start, is swallowed.
        try {
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), cn.jpush.android.service.JCommonService.class.getName());
            context.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    public static void setFlag(boolean f) {
        flag = f;
    }

    public static boolean getFlag() {
        return flag;
    }

    public static void setInt(int s) {
        state = s;
    }

    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setDebug(boolean d) {
        debug = d;
    }

    public static void setStringValue(String s) {
        stringValue = s == null ? "" : s;
    }

    public static void sendMessage(Bundle bundle) {
        lastBundle = bundle;
    }

    public static void sendCommand(Bundle bundle) {
        lastBundle = bundle;
    }

    public static void sendBundle(Bundle bundle) {
        lastBundle = bundle;
    }

    public static void reportLong(long v) {
        reportedLong = v;
    }

    /**
     * Replaces the previous event. Example: 5, "1.0", "id" gives "5|1.0|id"; a null object appears
     * as "null".
     */
    public static void reportEvent(long deviceValue, Object packageVersion, Object deviceId) {
        values.put("event", deviceValue + "|" + packageVersion + "|" + deviceId);
    }

    /**
     * Checks presence only, so a feature stored with the value 0 still counts as enabled.
     */
    public static boolean isFeatureEnabled(int feature) {
        return featureValues.containsKey(feature);
    }

    /**
     * Ignores the feature number: true for every feature on API level 21 or later.
     */
    public static boolean isSupported(int feature) {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Gives 0 both for an absent feature and for a stored 0.
     */
    public static long getLongValue(int feature) {
        Long v = featureValues.get(feature);
        return v == null ? 0L : v;
    }

    public static long getLongOf(String key) {
        Long v = key == null ? null : intervals.get(key);
        return v == null ? 0L : v;
    }

    public static void reset(String key) {
        if (key != null) intervals.remove(key);
    }

    /**
     * getStoredValue, getCachedValue and getInfoWithReflect all read the same map in the same way.
     */
    public static String getStoredValue(String key) {
        return key == null ? null : values.get(key);
    }

    public static String getCachedValue(String key) {
        return key == null ? null : values.get(key);
    }

    public static String getInfoWithReflect(String key) {
        return key == null ? null : values.get(key);
    }

    /**
     * Any throwable, including a package that is not installed, gives null.
     */
    public static PackageInfo getPackageInfo(String pkgName, int flags) {
        try {
            return ctx().getPackageManager().getPackageInfo(pkgName, flags);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getSdkCode() {
        return JConstants.SDK_VERSION_INT;
    }

    public static String getSdkTag() {
        return JConstants.SDK_NAME;
    }

    /**
     * Like getSdkTag, but gives an empty string instead of null.
     */
    public static String getSdkTagChecked() {
        return JConstants.SDK_NAME == null ? "" : JConstants.SDK_NAME;
    }

    /**
     * getCountry and getRegion both return the default locale's country code, which can be empty.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getPrimaryId() {
        return values.get("primaryId");
    }

    public static String getSecondaryId() {
        return values.get("secondaryId");
    }

    /**
     * Package name of the app context, or an empty string without a context; getAppName returns
     * the same value.
     */
    public static String getAppId() {
        Context c = ctx();
        return c == null ? "" : c.getPackageName();
    }

    public static String getAppName() {
        return getAppId();
    }

    /**
     * Any failure, such as a missing context, gives an empty string.
     */
    public static String getAppLabel() {
        try {
            Context c = ctx();
            return String.valueOf(c.getPackageManager().getApplicationLabel(c.getApplicationInfo()));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * versionName can be null when the manifest sets none; a failure gives an empty string.
     */
    public static String getAppVersion() {
        try {
            Context c = ctx();
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getChannel() {
        return stringValue;
    }

    public static String getChannelName() {
        return stringValue;
    }

    /**
     * Empty when the telephony service is missing or the call fails.
     */
    public static String getCarrier() {
        try {
            TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getNetworkOperatorName();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Type name of the active network, such as WIFI or MOBILE; empty when offline or on failure.
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName();
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getRegistrationId() {
        return values.get("registrationId");
    }

    public static String getAlias() {
        return values.get("alias");
    }

    /**
     * Builds a new object on each call; getConfigJson returns the same content.
     */
    public static JSONObject getReportJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("state", state);
            json.put("flag", flag);
        } catch (Throwable ignored) {
        }
        return json;
    }

    /**
     * Fresh Bundle holding the current enabled and state values.
     */
    public static Bundle getBundleInfo() {
        Bundle b = new Bundle();
        b.putBoolean("enabled", enabled);
        b.putInt("state", state);
        return b;
    }

    public static JSONObject getConfigJson() {
        return getReportJson();
    }

    /**
     * A new empty array on every call.
     */
    public static JSONArray getJsonArray() {
        return new JSONArray();
    }

    // Per-context switch of the device-info collection.
    public static class StateHolder {
        /**
         * Created by the first getInstance call and kept for the process, so later contexts are
         * ignored and the first one stays.
         */
        private static StateHolder instance;
        private final Context context;
        /**
         * Starts false; enable turns it on, and this class never turns it off.
         */
        private boolean on;

        private StateHolder(Context context) {
            this.context = context;
        }

        /**
         * Synchronized so concurrent first calls still create a single instance.
         */
        public static synchronized StateHolder getInstance(Context context) {
            if (instance == null) instance = new StateHolder(context);
            return instance;
        }

        public boolean isEnabled() {
            return on;
        }

        public void enable() {
            on = true;
        }

        /**
         * The Build values are returned whether or not the switch is on.
         */
        public String getVersion() {
            return Build.VERSION.RELEASE;
        }

        public String getModelName() {
            return Build.MODEL;
        }

        public String getDeviceTag() {
            return Build.DEVICE;
        }
    }
}

/*
 * Reads telephony details from one lazily cached TelephonyManager: network operator name and code,
 * a coarse network generation label, cell lists, and per-slot device and subscriber identifiers.
 * Identifier reads go through getTelephonyManagerChecked, which refuses when there is no manager,
 * when the API 29 cut-off is requested on Q or later, or when a permission is missing.
 * getCellInfoJson ties the pieces together: it asks FrequencyLimiter which identifiers may be
 * read, gets the slot count from getPhoneCount, and builds one JSON object for each slot that
 * yielded anything. Each public method catches Throwable and returns an empty string, null, an
 * empty array or a fallback label instead of throwing.
 */
package cn.jiguang.commons.config;

import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.ReflectionUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯信息采集
 *
 */
public final class TelephonyUtils {

    /**
     * Set by getTelephonyManager and reused by every method; a null lookup result is not kept as a
     * success, so a later call retries the lookup.
     */
    private static TelephonyManager telephonyManager;

    /**
     * Checks run in a fixed order: manager present, then the API 29 cut-off when safeOnApi29 is
     * true, then the permission. The first failed check logs a warning and returns null, so
     * callers need only a null test. methodName appears only in the cut-off log message.
     */
    private static TelephonyManager getTelephonyManagerChecked(String methodName, boolean safeOnApi29) {
        TelephonyManager tm = getTelephonyManager();
        String tag = XorStringCodec.xorTransform("").intern();
        if (tm == null) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
            return null;
        }
        // With safeOnApi29 true, Q and later return null before the permission is checked, so
        // getImei and getSubscriberId give "" on those versions even when the permission is
        // granted.
        if (safeOnApi29 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger3.logWarnQuiet(tag, methodName + XorStringCodec.xorTransform("").intern());
            return null;
        }
        if (!PermissionChecker.hasPermission(XorStringCodec.xorTransform("").intern())) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
            return null;
        }
        return tm;
    }

    /**
     * Does no permission check, unlike the identifier readers. A missing manager, a null name and
     * any thrown error all become "", so callers never receive null.
     */
    public static String getNetworkOperatorName() {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                return "";
            }
            String name = tm.getNetworkOperatorName();
            return name != null ? name : "";
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * On O and later the slot index goes to getImei(slot), on older versions to getDeviceId(slot).
     * The result is "" when the gate refuses, when the platform returns null, or when the call
     * throws.
     */
    public static String getImei(int slot) {
        String tag = XorStringCodec.xorTransform("").intern();
        TelephonyManager tm = getTelephonyManagerChecked(XorStringCodec.xorTransform("").intern(), true);
        if (tm == null) {
            return "";
        }
        try {
            String imei;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei(slot);
                if (!TextUtils.isEmpty(imei)) {
                    Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                } else {
                    Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                }
            } else {
                imei = tm.getDeviceId(slot);
                if (!TextUtils.isEmpty(imei)) {
                    Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                } else {
                    Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                }
            }
            // Turning null into "" lets getCellInfoJson treat a missing value and a blank one the
            // same way.
            return imei != null ? imei : "";
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * Uses the same pattern as getNetworkOperatorName, but for the numeric operator code, with ""
     * on every failure path.
     */
    public static String getNetworkOperator() {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                return "";
            }
            String op = tm.getNetworkOperator();
            return op != null ? op : "";
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return "";
        }
    }

    /**
     * Slot 0 uses the public no-argument getSubscriberId. Other slots call a method by reflection
     * with one int argument, and any result that is not a String, null included, becomes "". The
     * inner catches turn failures into "" so that the shared empty or non-empty handling below
     * still runs. The outer catch covers errors in that handling.
     */
    public static String getSubscriberId(int slot) {
        String tag = XorStringCodec.xorTransform("").intern();
        String infoTag = XorStringCodec.xorTransform("").intern();
        TelephonyManager tm = getTelephonyManagerChecked(XorStringCodec.xorTransform("").intern(), true);
        if (tm == null) {
            return "";
        }
        try {
            String imsi;
            try {
                if (slot == 0) {
                    imsi = tm.getSubscriberId();
                    if (!TextUtils.isEmpty(imsi)) {
                        Logger3.logDebug(infoTag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                    } else {
                        Logger3.logWarnQuiet(infoTag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                    }
                } else {
                    Object result = ReflectionUtils.invokeMethod(tm, XorStringCodec.xorTransform("").intern(), new Class[]{int.class}, new Object[]{slot});
                    if (result instanceof String) {
                        imsi = (String) result;
                    } else {
                        imsi = "";
                    }
                    if (!TextUtils.isEmpty(imsi)) {
                        Logger3.logDebug(infoTag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                    } else {
                        Logger3.logWarnQuiet(infoTag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern());
                    }
                }
            } catch (SecurityException se) {
                imsi = "";
                Logger3.logWarnQuiet(infoTag, XorStringCodec.xorTransform("").intern() + slot + tag + se.getMessage());
            } catch (Throwable t) {
                imsi = "";
                Logger3.logWarnQuiet(infoTag, XorStringCodec.xorTransform("").intern() + slot + tag + t.getMessage());
            }
            if (!TextUtils.isEmpty(imsi)) {
                // Logs only the trimmed length of the value, never the value itself.
                Logger3.logDebug(infoTag, XorStringCodec.xorTransform("").intern() + slot + XorStringCodec.xorTransform("").intern() + imsi.trim().length());
                return imsi;
            }
            Logger3.logWarnQuiet(infoTag, XorStringCodec.xorTransform("").intern() + slot);
            return "";
        } catch (Throwable t) {
            Logger3.logErrorQuiet(infoTag, XorStringCodec.xorTransform("").intern() + slot + tag + t.getMessage());
            return "";
        }
    }

    /**
     * Checks its permission directly instead of going through getTelephonyManagerChecked, so no
     * API cut-off applies here. A missing manager, a missing permission or an exception all give
     * unknownNetworkName.
     */
    public static String getNetworkTypeName() {
        String tag = XorStringCodec.xorTransform("").intern();
        String unknownNetworkName = XorStringCodec.xorTransform("").intern();
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                return unknownNetworkName;
            }
            if (!PermissionChecker.hasPermission(XorStringCodec.xorTransform("").intern())) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                return unknownNetworkName;
            }
            int networkType = tm.getNetworkType();
            // The cases fall into four groups, each with its own label. For example,
            // NETWORK_TYPE_HSPAP lands in the second group and NETWORK_TYPE_IWLAN shares the LTE
            // label. Any unlisted value, including NETWORK_TYPE_UNKNOWN, takes the default.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return XorStringCodec.xorTransform("").intern();

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return XorStringCodec.xorTransform("").intern();

                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return XorStringCodec.xorTransform("").intern();

                case TelephonyManager.NETWORK_TYPE_NR:
                    return XorStringCodec.xorTransform("").intern();

                default:
                    return unknownNetworkName;
            }
        } catch (SecurityException se) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + se.getMessage());
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
        return unknownNetworkName;
    }

    /**
     * Returns the platform list unchanged, which may be null or empty, or returns null on failure.
     * Each failure path records its own code with ErrorReporter: 3020 for no manager, 3018 for no
     * core permission, and 3002 after a caught exception.
     */
    public static List<CellInfo> getAllCellInfo() {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                ErrorReporter.getInstance().recordD(3020);
                return null;
            }
            if (!PermissionChecker.hasCorePermission()) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                ErrorReporter.getInstance().recordD(3018);
                return null;
            }
            List<CellInfo> cellInfoList = tm.getAllCellInfo();
            // A null list is logged as size 0 but still returned as null.
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + (cellInfoList != null ? cellInfoList.size() : 0));
            return cellInfoList;
        } catch (SecurityException se) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + se.getMessage());
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
        // Reached only from the catch blocks, because every non-exception path returns earlier.
        ErrorReporter.getInstance().recordD(3002);
        return null;
    }

    /**
     * Returns null on S and later before any lookup is made. On earlier versions it goes through
     * the gate with the cut-off disabled and calls a no-argument method by reflection. A result
     * that is not a List throws ClassCastException, which the catch turns into null. Element types
     * are not checked.
     */
    @SuppressWarnings("unchecked")
    public static List<NeighboringCellInfo> getNeighboringCellInfo() {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return null;
            }
            TelephonyManager tm = getTelephonyManagerChecked(XorStringCodec.xorTransform("").intern(), false);
            if (tm == null) {
                return null;
            }
            List<NeighboringCellInfo> infos =
                    (List<NeighboringCellInfo>) ReflectionUtils.invokeMethod(tm,
                            XorStringCodec.xorTransform("").intern(), null, null);
            return infos;
        } catch (SecurityException se) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + se.getMessage());
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
        return null;
    }


    /**
     * Returns an array that is never null; it is empty when neither identifier is allowed, when
     * the slot count is not positive, or when nothing was read.
     */
    public static JSONArray getCellInfoJson() {
        String tag = XorStringCodec.xorTransform("").intern();
        JSONArray jsonArray = new JSONArray();

        try {
            FrequencyLimiter limiter = FrequencyLimiter.getInstance();
            // Both limiter checks run before any telephony call: 2004 controls whether getImei is
            // called and 2005 controls getSubscriberId. If both are denied, the method returns at
            // once.
            boolean getImei = limiter.tryAcquire(2004, false);
            boolean getImsi = FrequencyLimiter.getInstance().tryAcquire(2005, false);

            if (!getImei && !getImsi) {
                return jsonArray;
            }

            int phoneCount = getPhoneCount();
            if (phoneCount <= 0) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                return jsonArray;
            }

            // Example: phoneCount 2 with only 2004 allowed gives objects holding the device value
            // and "" for the subscriber value. A slot where both values are "" is skipped, so the
            // array can be shorter than phoneCount.
            for (int index = 0; index < phoneCount; index++) {
                JSONObject jsonObject = new JSONObject();
                String imei = getImei ? getImei(index) : "";
                String imsi = getImsi ? getSubscriberId(index) : "";
                if (!(TextUtils.isEmpty(imei) && TextUtils.isEmpty(imsi))) {
                    jsonObject.put(XorStringCodec.xorTransform("").intern(), imei);
                    jsonObject.put(XorStringCodec.xorTransform("").intern(), imsi);
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
        return jsonArray;
    }

    /**
     * Looks up the system service through AppContext only while the cache is null. Any error is
     * logged and yields null without changing the cache.
     */
    private static TelephonyManager getTelephonyManager() {
        try {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) AppContext.getContext()
                        .getSystemService(XorStringCodec.xorTransform("").intern());
            }
            return telephonyManager;
        } catch (Throwable t) {
            String msg = XorStringCodec.xorTransform("").intern() + t.getMessage();
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), msg);
            return null;
        }
    }

    /**
     * Tries two reflected no-argument methods in turn and keeps the first positive Integer result.
     * If both fail or return zero or less, it assumes one slot. It returns 0 only when the gate
     * refuses or an unexpected error occurs, and getCellInfoJson then stops.
     */
    private static int getPhoneCount() {
        int phoneCount = 0;
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            // Passing false skips the API cut-off, so on Q and later a count is still found, while
            // the per-slot reads that follow return "".
            TelephonyManager tm = getTelephonyManagerChecked("", false);
            if (tm == null) {
                return 0;
            }
            try {
                Object result = ReflectionUtils.invokeMethod(tm, XorStringCodec.xorTransform("").intern(), null, null);
                if (result instanceof Integer) {
                    phoneCount = (int) result;
                }
            } catch (Throwable t) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            }
            if (phoneCount > 0) {
                Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + phoneCount);
                return phoneCount;
            }
            // Runs only when the first method threw, returned a non-Integer, or gave a count that
            // is not positive.
            try {
                Object result = ReflectionUtils.invokeMethod(tm, XorStringCodec.xorTransform("").intern(), null, null);
                if (result instanceof Integer) {
                    phoneCount = (int) result;
                }
            } catch (Throwable t) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            }
            if (phoneCount > 0) {
                Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + phoneCount);
                return phoneCount;
            }
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern());
            // The fallback of one slot makes getCellInfoJson still try slot 0 when neither
            // reflected method gives a count.
            return 1;
        } catch (Throwable t) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
        return 0;
    }

}

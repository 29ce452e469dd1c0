/*
 * Builds a single process-wide record of device, OS and app identifiers by pulling each value from
 * platform APIs and helper singletons once, on first access. getInstance creates the record lazily
 * with double-checked locking on a static lock, and the constructor fills every field through
 * load. reset drops an existing record and builds a fresh one from a new context. The app version
 * name is read through readVersionName, which keeps its own static cache that survives reset.
 */
package cn.jiguang.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.control3.Logger2;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.PackageInfoCache;

import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceInfo {
    /**
     * Guards creation in getInstance and replacement in reset.
     */
    private static final Object lock = new Object();
    /**
     * Static rather than per instance, so a version name read once is kept across reset.
     */
    private static String cachedVersionName;
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed record.
     */
    private static volatile DeviceInfo instance;
    public String accountId;
    public String androidId;
    public String appVersion;
    public String carrier;
    public String channel;
    public String device;
    public int deviceFlag;
    public String deviceId;
    public String imei;
    public String model;
    public String oaid;
    public String osInfo;
    public String sdkLevel;
    public String sessionId;
    public String simOperator;
    public String targetSdk;
    public String wifiMac;
    public String wifiName;
    /**
     * Set only at the end of a successful load, so a record whose load was skipped or failed keeps
     * it false.
     */
    private transient AtomicBoolean initialized;

    private DeviceInfo(Context context) {
        this.initialized = new AtomicBoolean(false);
        load(context);
    }

    /**
     * The context is used only when the record is created; once one exists, later calls return it
     * and ignore their argument.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    private String trimOrNull(String str) {
        if (str != null) {
            return str.trim();
        }
        return null;
    }

    /**
     * Does nothing when no record exists yet. Otherwise the replacement is built inside the same
     * lock, so callers of getInstance see either the old or the new record.
     */
    public static void reset(Context context) {
        synchronized (lock) {
            if (instance != null) {
                instance = null;
                getInstance(context);
            }
        }
    }

    private void load(Context context) {
        StringBuilder sb;
        // With a null context nothing is filled and every field stays null or 0, and since load
        // runs only from the constructor, the record stays empty until reset is called with a real
        // context.
        if (!this.initialized.get() && context != null) {
            StringBuilder osInfoBuilder = new StringBuilder();
            osInfoBuilder.append(trimOrNull(AppUtils.getInstance().getBuildIdentifier(context)));
            osInfoBuilder.append(XorStringCodec.xorTransform("").intern());
            osInfoBuilder.append(Build.VERSION.SDK_INT);
            this.osInfo = osInfoBuilder.toString();
            this.deviceId = AppUtils.getInstance().getOsIdentifier(context);
            this.imei = ServiceInfo2.StateHolder.getInstance(context).getVersion();
            sb = new StringBuilder();
            sb.append(
                    XorStringCodec.xorTransform("").intern());
            sb.append(this.imei);
            Logger2.debug(XorStringCodec.xorTransform("").intern(), sb.toString());
            this.wifiMac = AppUtils.getInstance().getSerialIdentifier(context);
            this.wifiName = AppUtils.getInstance().getCarrierIdentifier(context);
            this.sessionId = ServiceInfo2.StateHolder.getInstance(context).getModelName();
            sb = new StringBuilder();
            sb.append(
                    XorStringCodec.xorTransform("").intern());
            sb.append(this.sessionId);
            Logger2.debug(XorStringCodec.xorTransform("").intern(), sb.toString());
            this.accountId = ServiceInfo2.StateHolder.getInstance(context).getDeviceTag();
            sb = new StringBuilder();
            sb.append(
                    XorStringCodec.xorTransform("").intern());
            sb.append(this.accountId);
            Logger2.debug(XorStringCodec.xorTransform("").intern(), sb.toString());
            this.model = (XorStringCodec.xorTransform("").intern());
            this.device = (trimOrNull(Build.DEVICE));
            this.carrier = (trimOrNull(AppUtils.getInstance().getRegionIdentifier(context)));
            this.simOperator = (trimOrNull(AppUtils.getInstance().getVendorIdentifier(context)));
            this.appVersion = (readVersionName(context));
            this.channel = (AnalyticsHelper.getDeviceSerial(context));
            // 1 when AppUtils reports an internal install, otherwise 0.
            this.deviceFlag = AppUtils.isInternalInstall(context) ? 1 : 0;
            this.androidId = (AppUtils.getInstance().getStoredValue(context, ""));
            this.oaid = (AppUtils.getInstance().getCachedValue(context, ""));
            StringBuilder sdkLevelBuilder = new StringBuilder();
            // Prefixing with an empty string just turns the int into its decimal text, such as
            // "33".
            sdkLevelBuilder.append("");
            sdkLevelBuilder.append(Build.VERSION.SDK_INT);
            this.sdkLevel = sdkLevelBuilder.toString();
            StringBuilder targetSdkBuilder = new StringBuilder();
            targetSdkBuilder.append("");
            targetSdkBuilder.append(context.getApplicationInfo().targetSdkVersion);
            this.targetSdk = targetSdkBuilder.toString();
            // Reached only if every call above returned; if one throws, the exception leaves the
            // constructor and getInstance stores no instance.
            this.initialized.set(true);
        }
    }

    /**
     * The result is cached only on success. A null package info, or a failure such as a null
     * versionName, logs a message and returns "", and the next call tries again.
     */
    private static String readVersionName(Context context) {
        String message = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        if (cachedVersionName == null) {
            try {
                PackageInfo packageInfo = PackageInfoCache.getPackageInfo(context, 0);
                if (packageInfo != null) {
                    String versionName = packageInfo.versionName;
                    byte[] bytes = versionName.getBytes(
                            XorStringCodec.xorTransform("").intern());
                    // the version name is cut to at most 30 bytes
                    if (bytes.length > 30) {
                        cachedVersionName = new String(bytes, 0, 30);
                    } else {
                        cachedVersionName = versionName;
                    }
                } else {
                    Logger2.fileDebug(tag, message);
                }
            } catch (Throwable unused) {
                Logger2.fileDebug(tag, message);
            }
        }
        String result = cachedVersionName;
        // Callers never get null; an unread version becomes "".
        return result == null ? "" : result;
    }
}

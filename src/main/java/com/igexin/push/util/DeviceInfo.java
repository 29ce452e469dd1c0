package com.igexin.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/** Facts about the device and the host app. */
public final class DeviceInfo {
    /** Brands whose alarm handling the scheduler leaves alone (none listed). */
    private static final String[] ALARM_EXEMPT_BRANDS = {};

    private DeviceInfo() {
    }

    public static boolean isBrandInList() {
        for (String brand : ALARM_EXEMPT_BRANDS) {
            if (brand.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        ApplicationInfo info = getApplicationInfo(context);
        return info == null ? 0 : info.targetSdkVersion;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The device model as the identifier manager reports it. */
    public static String getDimValueJ() {
        return getModel();
    }

    public static String getPrimaryAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getDeviceTag() {
        return Build.FINGERPRINT;
    }

    /** The maker of the device, as the report sends it. */
    public static String getDimValueQ() {
        return Build.MANUFACTURER;
    }

    /** The brand of the device, as the report sends it. */
    public static String getDimValueR() {
        return Build.BRAND;
    }

    /** The build's display id, read through reflection on android.os.Build. */
    public static String getReflectedString() {
        try {
            Object value = Build.class.getField("DISPLAY").get(null);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}

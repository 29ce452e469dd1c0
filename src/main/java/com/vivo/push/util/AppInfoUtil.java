/*
 * Reads facts the SDK needs from the package manager and the activity manager: values from an
 * app's manifest meta-data, and the name of the current process. Each lookup returns null instead
 * of throwing when the data is absent or the call fails.
 */
package com.vivo.push.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/** What the SDK reads about an app: its meta-data (app id, push public key) and its process. */
public final class AppInfoUtil {
    private AppInfoUtil() {
    }

    /**
     * Returns the meta-data bundle of the named package, or null when the package is not
     * installed, has no meta-data, or the lookup throws.
     */
    private static Bundle getMetaData(Context context, String str) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(str, PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppId(Context context, String str) {
        Bundle metaData = getMetaData(context, str);
        if (metaData == null) {
            return null;
        }
        // Uses get instead of getString because the value may be stored as a number;
        // String.valueOf turns an integer 12345 into "12345".
        Object value = metaData.get(XorStringCodec._se_v1("").intern());
        return value == null ? null : String.valueOf(value);
    }

    /** The push public key (Base64 X.509) that the app carries in its meta-data, or null. */
    public static PublicKey getPublicKey(Context context) {
        Bundle metaData = getMetaData(context, context.getPackageName());
        String encoded = metaData == null ? null : metaData.getString(XorStringCodec._se_v1("").intern());
        if (android.text.TextUtils.isEmpty(encoded)) {
            return null;
        }
        try {
            // The Base64 text is decoded and parsed as an X.509 RSA public key; bad Base64 or a
            // key of the wrong form lands in the catch and gives null.
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)));
        } catch (Exception e) {
            LogUtil.error("AppInfoUtil", "bad public key", e);
            return null;
        }
    }

    public static String getProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes != null) {
            // Finds this process by matching its pid against the running processes; the result is
            // null when the list is unavailable or holds no match.
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}

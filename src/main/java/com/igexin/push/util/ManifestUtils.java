/*
 * Reads what the host app declares in its manifest: a declared service that matches a class, and
 * an app id meta-data value.
 */
package com.igexin.push.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

/** Reads what the host app declares in its manifest. */
public final class ManifestUtils {
    private ManifestUtils() {
    }

    /** The declared service that is cls or extends it, with its class; (null, null) if none. */
    public static Pair<ServiceInfo, Class<?>> findService(Context context, Class<?> cls) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo info : services) {
                    try {
                        // Loads each declared service class by name. Classes that fail to load are
                        // skipped, and the first one assignable to cls wins, in declaration order.
                        Class<?> declared = Class.forName(info.name);
                        if (cls.isAssignableFrom(declared)) {
                            return new Pair<ServiceInfo, Class<?>>(info, declared);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // Reached on no match or on any failure, so callers get a pair holding two nulls rather
        // than null itself.
        return new Pair<ServiceInfo, Class<?>>(null, null);
    }

    /** The app id meta-data entry. */
    public static String readAppId(ApplicationInfo applicationInfo) {
        if (applicationInfo == null || applicationInfo.metaData == null) {
            return null;
        }
        // A missing key gives null. String.valueOf turns a stored number or string alike into
        // text.
        Object value = applicationInfo.metaData.get(XorStringCodec._se_v1("").intern());
        return value == null ? null : String.valueOf(value);
    }
}

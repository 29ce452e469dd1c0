/*
 * Builds user-agent strings from format templates made of fixed pieces around the service name,
 * filled with the package, app version, OS release, device model, the fixed value from a() and a
 * tag. getVersionName prefers the application context held by ContextHolder and falls back to the
 * given one.
 */
package com.huawei.hms.framework.network.grs.h;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.hms.framework.common.ContextHolder;
import com.huawei.hms.framework.common.Logger;

import java.util.Locale;

public class UserAgentUtils {

    public static String a() {
        return XorStringCodec.xorTransform("").intern();
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return "";
        }
        // The held application context wins when present; the given context is used only when none
        // is held.
        context = ContextHolder.getAppContext() != null ? ContextHolder.getAppContext() : context;
        PackageManager packageManager = context.getPackageManager();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(XorStringCodec.xorTransform("").intern(), "", e);
            versionName = "";
        }
        return versionName;
    }

    public static String getUserAgent(Context context, String serviceName, String tag) {
        if (context == null) {
            // Without a context the template gets only a() as argument, so no package or device
            // fields appear.
            return String.format(Locale.ROOT, serviceName + XorStringCodec.xorTransform("").intern(), a());
        }
        String pkgName = context.getPackageName();
        String appVersion = getVersionName(context);
        String osVersionName = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        // The template is a fixed prefix, the service name and a fixed suffix; the six arguments
        // below fill it in order.
        String agent = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(serviceName).append(XorStringCodec.xorTransform("").intern()).toString();
        return String.format(Locale.ROOT, agent, pkgName, appVersion, osVersionName, model,
                a(), TextUtils.isEmpty(tag) ? XorStringCodec.xorTransform("").intern() : tag);
    }

    /**
     * Same result as getUserAgent with the same arguments.
     */
    public static String b(Context context, String serviceName, String tag) {
        return getUserAgent(context, serviceName, tag);
    }

}

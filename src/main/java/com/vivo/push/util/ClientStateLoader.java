/*
 * Locates the push service app by querying the services that answer a fixed action, then reports
 * that app's package and whether it is disabled. load is shared by getState and by ServiceBinder,
 * which binds to the package load finds.
 */
package com.vivo.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.model.ClientState;

import java.util.List;

/** Finds the push service app by the action of its service and reads its state. */
public final class ClientStateLoader {
    private ClientStateLoader() {
    }

    public static ClientState load(Context context) {
        Intent intent = new Intent(XorStringCodec._se_v1("").intern());
        List<ResolveInfo> services;
        try {
            // MATCH_DISABLED_COMPONENTS keeps disabled apps in the result, so a push app that is
            // switched off is still found and reported as closed instead of missing.
            services = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (Exception e) {
            return null;
        }
        if (services == null) {
            return null;
        }
        for (ResolveInfo resolveInfo : services) {
            // The host's own package is skipped so the SDK never picks itself, and the first other
            // package in query order wins.
            if (resolveInfo.serviceInfo == null || context.getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
                continue;
            }
            ApplicationInfo applicationInfo = resolveInfo.serviceInfo.applicationInfo;
            return new ClientState(resolveInfo.serviceInfo.packageName, applicationInfo != null && !applicationInfo.enabled);
        }
        return null;
    }

    /** 1 when the package is installed and enabled and a push service is there to serve it, else 0. */
    public static int getState(Context context, String str) {
        ClientState clientState = load(context);
        // For example, a found and enabled push app plus an enabled package gives 1; a missing or
        // disabled push app, or a disabled or uninstalled package, gives 0.
        return clientState != null && !clientState.isClosed() && isPackageEnabled(context, str) ? 1 : 0;
    }

    public static boolean isPackageEnabled(Context context, String str) {
        try {
            return context.getPackageManager().getApplicationInfo(str, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

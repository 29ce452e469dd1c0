package com.igexin.push.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.igexin.sdk.PushService;

/** Knows the app's context and which push service class the host declared. */
public final class ServiceManager {
    public static Context context;
    public static Context appContext;
    private static final ServiceManager instance = new ServiceManager();
    /** How the push core was started (first: 0 from the host's own process). */
    public volatile android.util.Pair<Integer, String> initType = android.util.Pair.create(0, null);

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    /** Tells this process's context apart: its package and process id. */
    public static String getContextTag(Context context) {
        return context.getPackageName() + ":" + android.os.Process.myPid();
    }

    /** Stops and starts the host's push service again. */
    public void restartService() {
        Context ctx = context != null ? context : PushGlobals.appContext;
        android.content.Intent intent = new android.content.Intent(ctx, getServiceClass(ctx));
        ctx.stopService(intent);
        ctx.startService(intent);
    }

    /** The class name of the host's declared push service. */
    public static String getServiceName(Context context) {
        return getInstance().getServiceClass(context).getName();
    }

    /** The enabled state the package manager keeps for the host's declared push service. */
    public static String getServiceStatus(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getComponentEnabledSetting(
                    new android.content.ComponentName(context, getInstance().getServiceClass(context))));
        } catch (Throwable e) {
            return "";
        }
    }

    /** Starts the push service the intent names. */
    public void startService(Context context, android.content.Intent intent) {
        try {
            context.startService(intent);
        } catch (Throwable e) {
            com.igexin.log.core.PushLogger.logException(e);
        }
    }

    /** The host's declared PushService (or subclass of it); PushService itself if none is found. */
    public Class getServiceClass(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo info : services) {
                    try {
                        Class<?> cls = Class.forName(info.name);
                        if (PushService.class.isAssignableFrom(cls)) {
                            return cls;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return PushService.class;
    }
}

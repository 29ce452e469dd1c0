/*
 * Decides whether the code runs in the app's main process by comparing the current process name
 * with the process of one service component. The current name comes from
 * Application.getProcessName on API 28 and later, or from reading a file otherwise. The service is
 * found first by resolving an intent action within the app's own package and then, if needed, by
 * scanning the manifest for a component of a given class. That service's declared process becomes
 * the main process name, and the package name is used when no service is found. The process name,
 * the main process name and the service name are each cached in static fields after the first
 * lookup, with no synchronization.
 */
package cn.jiguang.util2;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.log.Logger2;

import java.io.FileInputStream;
import java.io.IOException;

public class ComponentResolver
{
    /**
     * A non-null value, including an empty string, is returned as is by getMainProcessName.
     */
    private static String mainProcessName;
    private static String processName;
    private static String serviceName;

    /**
     * Picks the PackageManager flag from the kind of component class, then returns the first
     * declared component of that kind whose class loads and is a subtype of componentClass. A
     * class of none of the four kinds leaves the flag at 0 and yields null.
     */
    private static ComponentInfo findComponentInfo(Context context, String packageName, Class<?> componentClass) {
        PackageInfo pkgInfo = null;
        String TAG = XorStringCodec._se_v1("").intern();
        int componentType = 0;
        if (context == null || TextUtils.isEmpty(packageName) || componentClass == null) {
            Logger2.warn(TAG,

                    XorStringCodec._se_v1("").intern() + context + XorStringCodec._se_v1("").intern() +
                            packageName + XorStringCodec._se_v1("").intern() + componentClass);
            return null;
        }
        try {
            // The checks run in order, so a class assignable to more than one base uses the first
            // match.
            if (Service.class.isAssignableFrom(componentClass)) {
                componentType = PackageManager.GET_SERVICES;
            } else if (BroadcastReceiver.class.isAssignableFrom(componentClass)) {
                componentType = PackageManager.GET_RECEIVERS;
            } else if (Activity.class.isAssignableFrom(componentClass)) {
                componentType = PackageManager.GET_ACTIVITIES;
            } else if (ContentProvider.class.isAssignableFrom(componentClass)) {
                componentType = PackageManager.GET_PROVIDERS;
            }
            // The PackageInfo is fetched through NetworkHelper with only that one component flag,
            // so only the matching array is filled.
            pkgInfo = NetworkHelper.getPackageInfo(context, packageName, Integer.valueOf(componentType));
        } catch (Throwable th) {
            Logger2.warnLocal(TAG, XorStringCodec._se_v1("").intern() + th);
        }
        if (pkgInfo == null) {
            return null;
        }
        ComponentInfo[] components = null;
        if (componentType == PackageManager.GET_RECEIVERS) {
            components = pkgInfo.receivers;
        } else if (componentType == PackageManager.GET_ACTIVITIES) {
            components = pkgInfo.activities;
        } else if (componentType == PackageManager.GET_SERVICES) {
            components = pkgInfo.services;
        } else if (componentType == PackageManager.GET_PROVIDERS) {
            components = pkgInfo.providers;
        }
        if (components == null) {
            return null;
        }
        int length = components.length;
        for (int i = 0; i < length; i++) {
            ComponentInfo component = components[i];
            try {
                // Components whose class cannot be loaded are skipped silently instead of ending
                // the search.
                if (componentClass.isAssignableFrom(Class.forName(component.name))) {
                    return component;
                }
            } catch (Throwable th2) {
            }
        }
        return null;
    }

    /**
     * Reads the whole file in 256-byte chunks, turning each byte into one char. On an IOException
     * it returns an empty string, not a partial name.
     */
    public static String readProcessName() {
        StringBuilder name = new StringBuilder();
        try (FileInputStream reader = new FileInputStream(XorStringCodec._se_v1("").intern())) {
            byte[] bytes = new byte[256];
            while (true) {
                int len = reader.read(bytes);
                if (len <= 0) {
                    break;
                }
                // Characters after a NUL byte in a chunk are skipped
                for (int i = 0; i < len && bytes[i] != 0; i++) {
                    name.append((char) bytes[i]);
                }
            }
        } catch (IOException e) {
            return "";
        }
        return name.toString();
    }

    /**
     * Only a non-empty cached name short-circuits, so an empty result leads to a fresh attempt on
     * the next call.
     */
    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        try {
            // On API 28 and later the framework name is used when it is non-empty, and the file
            // read is only a fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !TextUtils.isEmpty(processName = Application.getProcessName())) {
                return processName;
            }
            // The file result is cached even when empty, and the emptiness check above still
            // allows a retry later.
            processName = readProcessName();
            return processName;
        } catch (Throwable th) {
            Logger2.warnLocal(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
        }
        return processName;
    }

    /**
     * Returns the class name of the service that resolves for the intent, or an empty string when
     * none resolves, lookup fails or the service's package lacks the given permission. An empty
     * permission skips the check.
     */
    private static String resolveServiceName(Context context, Intent intent, String permission) {
        String sname;
        try {
            // resolveService returns null when nothing matches; the null dereference below is
            // caught and ends in an empty string.
            ResolveInfo ri = context.getPackageManager().resolveService(intent, 0);
            PackageManager pm = context.getPackageManager();
            if (!(ri.serviceInfo == null || TextUtils.isEmpty(sname = ri.serviceInfo.name))) {
                if (TextUtils.isEmpty(permission) || pm.checkPermission(permission, ri.serviceInfo.packageName) == PackageManager.PERMISSION_GRANTED) {
                    return sname;
                }
                return "";
            }
        } catch (Throwable th) {
        }
        return "";
    }

    /**
     * Looks up the named service in this app's own package and returns its process name, which
     * follows the manifest process attribute. Returns an empty string if the lookup fails.
     */
    private static String getServiceProcessName(Context context, String serviceName) {
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(), serviceName);
            return context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA).processName;
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * False for a null context or an unknown current process name; otherwise true only on an exact
     * string match.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String currentProcessName = getProcessName(context);
        if (TextUtils.isEmpty(currentProcessName)) {
            return false;
        }
        return currentProcessName.equals(getMainProcessName(context));
    }

    /**
     * With no service found, the package name is the main process name. Otherwise the service's
     * process is used, and an empty result from a failed lookup is cached too, since only null
     * triggers a new computation.
     */
    public static String getMainProcessName(Context context) {
        if (mainProcessName != null) {
            return mainProcessName;
        }
        String sname = getServiceName(context);
        if (TextUtils.isEmpty(sname)) {
            mainProcessName = context.getPackageName();

            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + mainProcessName);
            return mainProcessName;
        }
        mainProcessName = getServiceProcessName(context, sname);
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + mainProcessName);
        return mainProcessName;
    }

    /**
     * Tries intent resolution first and the manifest scan second, both limited to subtypes of a
     * class loaded by name. It stores an empty string when both fail, so later calls return it at
     * once instead of searching again.
     */
    private static String getServiceName(Context context) {
        String TAG = XorStringCodec._se_v1("").intern();
        String advice = XorStringCodec._se_v1("").intern();
        Class<?> cls = null;
        try {
            if (serviceName != null) {
                return serviceName;
            }
            // If this class fails to load, cls stays null and the manifest scan below returns null
            // after logging a warning.
            cls = Class.forName(XorStringCodec._se_v1("").intern());
            Intent debugIntent = new Intent();
            // Setting the package limits resolution to services declared by this app.
            debugIntent.setAction(XorStringCodec._se_v1("").intern());
            debugIntent.setPackage(context.getPackageName());

            // This local shadows the static field only inside the try block; the checks after the
            // block read the static field.
            String serviceName = resolveServiceName(context, debugIntent, "");
            // A resolved service counts only if its class loads and extends cls; otherwise the
            // static field stays unset and the manifest scan runs.
            if (!TextUtils.isEmpty(serviceName) && cls.isAssignableFrom(Class.forName(serviceName))) {
                ComponentResolver.serviceName = serviceName;

                Logger2.infoLocal(TAG, advice + ComponentResolver.serviceName + XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable th) {
            Logger2.debug(TAG, XorStringCodec._se_v1("").intern() + th);
        }
        // The fallback scan picks the first declared service whose class is a subtype of cls.
        if (TextUtils.isEmpty(serviceName)) {
            ComponentInfo componentInfo = findComponentInfo(context, context.getPackageName(), cls);
            if (componentInfo != null) {
                ComponentResolver.serviceName = componentInfo.name;

                Logger2.infoLocal(TAG, advice + ComponentResolver.serviceName + XorStringCodec._se_v1("").intern());
            }
        }
        if (TextUtils.isEmpty(serviceName)) {
            serviceName = "";
        }
        return serviceName;
    }
}

/*
 * Decides whether components in this app or in other packages may be used, and switches this app's
 * own components on or off through PackageManager. setComponentsEnabled is the entry point for
 * switching. It remembers the last requested flag in componentsEnabled so that a repeat call with
 * the same value does nothing, then hands one action-resolved service and three classes loaded by
 * name to setServiceState, toggleComponent and setComponentState. canResolveIntent checks whether
 * an activity in another package can be started, using the two package lists, isComponentEnabled
 * and the activity theme. buildTarget describes another package that passes several checks, and
 * checkCachedFlag memoises checkOwnPackage.
 */
package cn.jiguang.config3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.config2.ComponentInfo2;
import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.StringDecoder;

import java.util.ArrayList;

public class ComponentHelper {
    /**
     * Packages listed here skip the component-enabled check in canResolveIntent, through
     * isNotBlocked. Matching is exact and case-sensitive.
     */
    private static final ArrayList<String> blockedPackages;
    /**
     * Packages listed here are exempt from the translucent-theme requirement in canResolveIntent.
     */
    private static final ArrayList<String> allowedPackages;
    /**
     * Held in lower case because checkOwnPackage lowercases the other side, which makes the
     * comparison case-insensitive.
     */
    private static final String ownPackageName = XorStringCodec._se_v1("").intern().toLowerCase();
    /**
     * Null until the first setComponentsEnabled call, so the first call never returns early.
     */
    private static Boolean componentsEnabled = null;

    static {
        // Both lists are filled once, at class load, with one decoded entry each, and are only
        // read afterwards.
        blockedPackages = new ArrayList<String>();
        blockedPackages.add(StringDecoder.decode(new byte[]{}));

        allowedPackages = new ArrayList<String>();
        allowedPackages.add(StringDecoder.decode(new byte[]{}));
    }

    /**
     * Returns null unless every check passes. The package must hold a permission named after
     * itself plus a fixed suffix, must declare metadata, and must contain a service of a fixed
     * class name. This app's key must be exactly 24 characters long. Any exception is logged and
     * also gives null.
     */
    static ComponentInfo2 buildTarget(Context context, PackageManager
            packageManager, String packageName, String className) {
        final String TAG_STRING = XorStringCodec._se_v1("").intern();
        if (null != packageManager && !TextUtils.isEmpty(packageName)) {
            try {
                String permission = packageName + XorStringCodec._se_v1("").intern();
                // The first argument is the permission and the second is the package tested for
                // it, so the other package's own grant is checked here.
                int perm = packageManager.checkPermission(permission, packageName);

                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                // A package without any metadata is rejected before the service lookup and the
                // app-key lookup run.
                if (null == applicationInfo || null == applicationInfo.metaData) {
                    return null;
                }
                String appKey = AppInfo.getAppKey(context);
                Intent intent = new Intent();
                intent.setClassName(packageName, XorStringCodec._se_v1("").intern());
                // With flags 0, unlike the GET_DISABLED_COMPONENTS lookup in setServiceState, a
                // disabled service in the other package is not matched.
                ResolveInfo resolveInfo = packageManager.resolveService(intent, 0);
                boolean hasTag = (resolveInfo != null);
                // The app key is expected to be exactly 24 characters long
                if (perm == PackageManager.PERMISSION_GRANTED && hasTag && !TextUtils.isEmpty
                        (appKey) && appKey.length() == 24) {
                    // Keeps the other package's targetSdkVersion, read from the same
                    // ApplicationInfo used for the metadata check.
                    ComponentInfo2 ret = new ComponentInfo2(packageName, className,
                            applicationInfo.targetSdkVersion);
                    ret.tag = packageName + XorStringCodec._se_v1("").intern();
                    return ret;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Raised by getApplicationInfo when the package is not installed. The method then
                // falls through to return null.
                Logger2.warn(TAG_STRING, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.toString()).toString());
            } catch (Throwable e) {
                Logger2.warn(TAG_STRING, new StringBuilder(((XorStringCodec._se_v1("").intern()))).append(e.getMessage()).toString());
            }
        }
        return null;
    }

    /**
     * The flag is recorded before any component is touched. If a Class.forName below throws, the
     * remaining steps are skipped, because they share one try, and a later call with the same
     * value returns early without retrying.
     */
    public static void setComponentsEnabled(Context context, boolean enabled) {
        try {
            // The null check comes first because the comparison unboxes the Boolean.
            if (componentsEnabled != null && componentsEnabled == enabled) {
                return;
            }
            componentsEnabled = enabled;

            // Class.forName is called with initialize false, so loading these classes by name does
            // not run their static initializers.
            setServiceState(context, enabled, XorStringCodec._se_v1("").intern(), Class.forName(XorStringCodec._se_v1("").intern(), false,
                    context.getClassLoader()));

            toggleComponent(context, enabled, Class.forName(XorStringCodec._se_v1("").intern(), false, context
                    .getClassLoader()));

            setComponentState(context, enabled, Class.forName(XorStringCodec._se_v1("").intern(), false, context
                    .getClassLoader()));

            setComponentState(context, enabled, Class.forName(XorStringCodec._se_v1("").intern(), false, context
                    .getClassLoader()));

        } catch (Throwable e) {
            String msg = new StringBuilder((XorStringCodec._se_v1("").intern())).append(e.getMessage()).toString();
            Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
        }
    }

    /**
     * Reads the current setting and writes only when it differs. DONT_KILL_APP keeps the process
     * running after the change. Example: with enabled true the target is 1 (ENABLED). A
     * never-touched component reports 0 (DEFAULT), so 1 is still written explicitly.
     */
    private static void setComponentState(Context context, boolean enabled, Class<?>
            componentClass) {
        final String TAG_STRING = XorStringCodec._se_v1("").intern();
        try {
            if (context == null) {
                Logger2.fileWarn(TAG_STRING, XorStringCodec._se_v1("").intern());
                return;
            }
            if (null == componentClass) {
                return;
            }
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager == null) {
                Logger2.fileWarn(TAG_STRING, XorStringCodec._se_v1("").intern());
                return;
            }
            int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager
                    .COMPONENT_ENABLED_STATE_DISABLED;
            // ComponentName built from a Context takes that context's package, so only this app's
            // own components can be changed here.
            ComponentName componentName = new ComponentName(context, componentClass);
            if (packageManager.getComponentEnabledSetting(componentName) == state) {
                Logger2.debug(TAG_STRING, new StringBuilder(componentName.getClassName())
                        .append(XorStringCodec._se_v1("").intern()).append(enabled).append(XorStringCodec._se_v1("").intern()).toString());
            } else {
                Logger2.debug(TAG_STRING, new StringBuilder().append(componentName)
                        .append(XorStringCodec._se_v1("").intern()).append(state).toString());
                packageManager.setComponentEnabledSetting(componentName, state,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable e) {
            Logger2.warn(TAG_STRING, new StringBuilder((XorStringCodec._se_v1("").intern()))
                    .append(e.getMessage()).toString());
        }
    }

    /**
     * Enables or disables the service of this package that handles the given action,
     * provided that it is a subclass of the expected service class.
     */
    @SuppressWarnings("rawtypes")
    private static void setServiceState(Context context, boolean state, String action, Class
            serviceClass) {
        final String TAG_ALREADY_SET = XorStringCodec._se_v1("").intern();
        final String TAG_NOT_SAME_CLASS = XorStringCodec._se_v1("").intern();
        final String TAG_CLASS_NOT_FOUND = XorStringCodec._se_v1("").intern();
        final String TAG_STRING = XorStringCodec._se_v1("").intern();
        try {
            if (context == null) {
                Logger2.fileWarn(TAG_STRING, XorStringCodec._se_v1("").intern());
                return;
            }
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager == null) {
                Logger2.fileWarn(TAG_STRING, XorStringCodec._se_v1("").intern());
                return;
            }
            String packageName = context.getPackageName();
            final int stateSetting = state ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            String serviceName;
            Intent intent = new Intent();
            // Restricting the intent to this package means only this app's services can match.
            // GET_DISABLED_COMPONENTS lets a service that was disabled earlier still be found and
            // enabled again.
            intent.setPackage(packageName);
            intent.setAction(action);
            ResolveInfo resolveInfo = packageManager.resolveService(intent,
                    PackageManager.GET_DISABLED_COMPONENTS);
            if (null == resolveInfo) {
                // No service handles the action: a fixed message is kept and logged as a warning
                // at the end.
                serviceName = XorStringCodec._se_v1("").intern();
            } else {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                if (null == serviceInfo) {
                    return;
                }
                String intentService = serviceInfo.name;
                if (TextUtils.isEmpty(intentService)) {
                    return;
                }
                try {
                    // Loads and initializes the declared service class through this class's
                    // loader. If the class is missing, the catch below turns this into a warning.
                    Class getClass = Class.forName(intentService);
                    if (null == getClass) {
                        return;
                    }
                    // The declared service must be serviceClass itself or a subclass. Otherwise a
                    // mismatch is logged and the setting is left unchanged.
                    if (serviceClass.isAssignableFrom(getClass)) {
                        ComponentName componentName = new ComponentName(serviceInfo.packageName,
                                serviceInfo.name);
                        Logger2.debug(TAG_STRING, new StringBuilder().append(componentName).append(XorStringCodec._se_v1("").intern())
                                .append(stateSetting).toString());
                        if (packageManager.getComponentEnabledSetting(componentName) == stateSetting) {
                            Logger2.debug(TAG_STRING, new StringBuilder(TAG_ALREADY_SET).append(state)
                                    .append(XorStringCodec._se_v1("").intern()).toString());
                        } else {
                            packageManager.setComponentEnabledSetting(componentName,
                                    stateSetting, PackageManager.DONT_KILL_APP);
                        }
                        // Returns here so that the final warning is logged only for the no-match
                        // and class-not-found cases.
                        return;
                    }
                    String msg = new StringBuilder(TAG_NOT_SAME_CLASS).append(intentService)
                            .append(XorStringCodec._se_v1("").intern()).append(serviceClass.getName()).toString();
                    Logger2.fileWarn(TAG_STRING, msg);
                    return;
                } catch (ClassNotFoundException e) {
                    serviceName = (new StringBuilder(TAG_CLASS_NOT_FOUND)).append(intentService).toString();
                }
            }
            Logger2.warn(TAG_STRING, serviceName);
        } catch (Throwable e) {
            Logger2.warn(TAG_STRING, new StringBuilder((XorStringCodec._se_v1("").intern())).append(e.getMessage()).toString());
        }
    }

    /**
     * Only the first call runs checkOwnPackage and later calls return the stored value. A failure
     * inside checkOwnPackage gives false, so false is cached too and is never recomputed.
     */
    public static boolean checkCachedFlag(Context context) {
        Boolean booleanValue = cachedResult;
        if (booleanValue != null) {
            return booleanValue;
        }
        cachedResult = checkOwnPackage(context);
        return cachedResult;
    }

    /**
     * Null means the check has not run yet.
     */
    private static Boolean cachedResult = null;

    /**
     * Changes the caller's intent in place: the package is always set, and an action and a
     * category are added unless noActionFlag is true. The intent stays changed after the call.
     * Returns true only if an exported activity in actionInPackage resolves and passes the enabled
     * and theme rules below.
     */
    public static boolean canResolveIntent(Context context, String actionInPackage, Intent intent,
                                           boolean noActionFlag) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String TAG_RET_TRUE = XorStringCodec._se_v1("").intern();
        final String TAG_CANNOT = XorStringCodec._se_v1("").intern();
        final String TAG_RESOLVE_ACTIVITY = XorStringCodec._se_v1("").intern();
        try {
            PackageManager packageManager = context.getPackageManager();
            if (null == packageManager) {
                return false;
            }
            intent.setPackage(actionInPackage);
            // Adds a fixed action and a category equal to the package name, so only activities
            // whose filters declare both can match.
            if (!noActionFlag) {
                intent.setAction(XorStringCodec._se_v1("").intern());
                intent.addCategory(actionInPackage);
            }
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (null == resolveInfo) {
                Logger2.warn(TAG, new StringBuilder(TAG_CANNOT).append(intent).toString());
                return false;
            }
            Logger2.debug(TAG, new StringBuilder(TAG_RESOLVE_ACTIVITY)
                    .append(resolveInfo.activityInfo.name)
                    .append(XorStringCodec._se_v1("").intern()).append(resolveInfo.activityInfo.theme)
                    .append(XorStringCodec._se_v1("").intern()).append(resolveInfo.activityInfo.exported)
                    .append(XorStringCodec._se_v1("").intern()).append(resolveInfo.activityInfo.enabled)
                    .toString());
            // The && binds tighter than ||. The call fails if the activity is not exported, or if
            // the package is not blocked and the component is not enabled. Example: exported,
            // blocked and disabled still passes, because the enabled check is skipped for blocked
            // packages.
            if (!resolveInfo.activityInfo.exported || isNotBlocked(actionInPackage) &&
                    !isComponentEnabled(packageManager, resolveInfo)) {
                Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
                return false;
            }
            // Only listed packages may resolve to an activity without a translucent theme
            if (!allowedPackages.contains(actionInPackage) && resolveInfo.activityInfo.theme !=
                    android.R.style.Theme_Translucent_NoTitleBar) {
                // An activity that declares no theme reports 0, which also ends here unless its
                // package is allowed.
                Logger2.warn(TAG, resolveInfo.activityInfo.name + XorStringCodec._se_v1("").intern());
                return false;
            }
            Logger2.debug(TAG, new StringBuilder(TAG_RET_TRUE).append(intent).toString());
            return true;
        } catch (Throwable e) {
            // Any exception, including a null context or intent, is logged and the method returns
            // false.
            Logger2.warn(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(e).toString());
        }
        return false;
    }

    /**
     * An explicit enabled or disabled setting wins. Only the default state falls back to the
     * manifest's enabled flag. Example: state 2 (DISABLED) gives false, while state 0 with a
     * manifest flag of true gives true.
     */
    private static boolean isComponentEnabled(PackageManager packageManager, ResolveInfo
            resolveInfo) {
        final String TAG_STRING = XorStringCodec._se_v1("").intern();
        if (packageManager == null || resolveInfo == null || null == resolveInfo.activityInfo) {
            return false;
        }
        ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName,
                resolveInfo.activityInfo.name);

        // 0 is COMPONENT_ENABLED_STATE_DEFAULT. If the lookup throws, the state stays 0 and the
        // manifest flag decides the result.
        int state = 0;
        try {
            state = packageManager.getComponentEnabledSetting(componentName);
        } catch (Throwable e) {
            Logger2.warn(TAG_STRING, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(e.getMessage()).toString());
        }
        Logger2.debug(TAG_STRING, new StringBuilder((XorStringCodec._se_v1("").intern())).append(componentName)
                .append(XorStringCodec._se_v1("").intern()).append(state).append(XorStringCodec._se_v1("").intern())
                .append(resolveInfo.activityInfo.enabled).toString());
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            return true;
        }

        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            return false;
        }
        return resolveInfo.activityInfo.enabled;
    }

    /**
     * Returns the opposite of list membership and logs the outcome at info level on every call.
     */
    private static boolean isNotBlocked(final String packageName) {
        final boolean isBlocked = blockedPackages.contains(packageName);
        final String msgString = new StringBuilder((XorStringCodec._se_v1("").intern()))
                .append(packageName).append(XorStringCodec._se_v1("").intern()).append(!isBlocked).toString();
        Logger2.info(XorStringCodec._se_v1("").intern(), msgString);
        return !isBlocked;
    }

    /**
     * Same logic as setComponentState but without its null-class check. setComponentsEnabled
     * passes the result of Class.forName, which never returns null and throws instead.
     */
    private static void toggleComponent(Context context, boolean enabled, Class<?> theClass) {
        final String TAG_STRING = XorStringCodec._se_v1("").intern();
        try {
            if (context == null) {
                Logger2.fileWarn(TAG_STRING, XorStringCodec._se_v1("").intern());
                return;
            }
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager == null) {
                Logger2.fileWarn(TAG_STRING, XorStringCodec._se_v1("").intern());
                return;
            }
            final int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // Built from the context, so this always names a component in this app's package.
            final ComponentName componentName = new ComponentName(context, theClass);
            if (packageManager.getComponentEnabledSetting(componentName) == state) {
                Logger2.debug(TAG_STRING, new StringBuilder(componentName.getClassName()).append(XorStringCodec._se_v1("").intern()).append(enabled).append(XorStringCodec._se_v1("").intern()).toString());
            } else {
                Logger2.debug(TAG_STRING, new StringBuilder().append(componentName).append(XorStringCodec._se_v1("").intern()).append(state).toString());
                // Written only when the current setting differs. An equal setting just logs the
                // class name and the requested flag.
                packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable e) {
            Logger2.warn(TAG_STRING, new StringBuilder((XorStringCodec._se_v1("").intern())).append(e.getMessage()).toString());
        }
    }

    /**
     * True only when the serial identifier from AppUtils is non-empty and equals ownPackageName,
     * ignoring case. An empty identifier, a mismatch or any exception gives false.
     */
    private static boolean checkOwnPackage(Context context) {
        try {
            String serialId = AppUtils.getInstance().getSerialIdentifier(context);
            if (!TextUtils.isEmpty(serialId) && TextUtils.equals(ownPackageName, serialId
                    .toLowerCase())) {
                return true;
            }
        } catch (Throwable e) {
            String msg = new StringBuilder((XorStringCodec._se_v1("").intern())).append(e).toString();
            // Only the failure is logged. The result stays false, and checkCachedFlag keeps that
            // false for the rest of the process.
            Logger2.fileWarn(XorStringCodec._se_v1("").intern(), msg);
        }
        return false;
    }
}

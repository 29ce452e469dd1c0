/*
 * Applies a component-state command to this app's own push service and push receiver. onExecute
 * reads two ints from a TwoIntMessage: the major sets the service and the minor sets the receiver.
 * For each, 2 disables, 1 enables and 0 resets the component to its manifest default, while other
 * values leave it alone. Each component is found by querying this package, the service by action
 * and the receiver through queryReceivers. Only the first match is changed, and only when its
 * setting differs. Disabling the receiver also clears PushClientManager's pending results.
 */
package com.vivo.push.d;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.List;

/**
 * CommandFactory pairs command number 12 with both this task and TwoIntMessage. onExecute casts to
 * TwoIntMessage, so a command that is not one fails with ClassCastException.
 */
public final class ComponentStateTask extends com.vivo.push.ContextTask {
    public ComponentStateTask(com.vivo.push.PushCommand command) {
        super(command);
    }

    /**
     * Switches the first service in this package that answers the action to explicitly enabled.
     * Returns true only when it changed the setting. Returns false when the service was already
     * enabled or no service matched, and the no-match case is logged as an error.
     */
    public static boolean enableService(Context context) {
        Intent intent = new Intent(XorStringCodec._se_v1("")
                .intern());
        intent.setPackage(context.getPackageName());
        // GET_DISABLED_COMPONENTS makes a currently disabled service show up in the results.
        // Without it, a service that disableService turned off could never be found again to
        // re-enable.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_DISABLED_COMPONENTS);
        String tag = XorStringCodec._se_v1("")
                .intern();
        if (services != null && services.size() > 0) {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, services.get(0).serviceInfo.name);
            // The check compares against ENABLED, not DEFAULT, so a service in DEFAULT state is
            // still written as ENABLED and the method returns true. DONT_KILL_APP keeps the app's
            // process alive across the change.
            if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                com.vivo.push.util.LogUtil.debug(tag,
                        XorStringCodec._se_v1("")
                        .intern());
                return true;
            }
            com.vivo.push.util.LogUtil.debug(tag,
                    XorStringCodec._se_v1("")
                    .intern());
            return false;
        }
        com.vivo.push.util.LogUtil.error(tag,
                XorStringCodec._se_v1("")
                .intern());
        return false;
    }

    /**
     * Mirror of enableService for the disabled state; it returns true only when the setting was
     * changed to DISABLED.
     */
    public static boolean disableService(Context context) {
        Intent intent = new Intent(XorStringCodec._se_v1("")
                .intern());
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_DISABLED_COMPONENTS);
        String tag = XorStringCodec._se_v1("")
                .intern();
        if (services != null && services.size() > 0) {
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, services.get(0).serviceInfo.name);
            // A service in DEFAULT or ENABLED state counts as not disabled and is overwritten.
            if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                com.vivo.push.util.LogUtil.debug(tag,
                        XorStringCodec._se_v1("")
                        .intern());
                return true;
            }
            com.vivo.push.util.LogUtil.debug(tag,
                    XorStringCodec._se_v1("")
                    .intern());
            return false;
        }
        com.vivo.push.util.LogUtil.error(tag,
                XorStringCodec._se_v1("")
                .intern());
        return false;
    }

    // Looks up the receiver for the first action, falling back to the second one.
    private static List<ResolveInfo> queryReceivers(Context context) {
        Intent intent = new Intent(XorStringCodec._se_v1("")
                .intern());
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> receivers = null;
        try {
            // An exception from the query is swallowed and leaves receivers null, which sends the
            // lookup to the fallback action.
            receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_DISABLED_COMPONENTS);
        } catch (Exception ignored) {}
        if (receivers == null || receivers.size() <= 0) {
            Intent fallbackIntent = new Intent(XorStringCodec._se_v1("")
                    .intern());
            fallbackIntent.setPackage(context.getPackageName());
            try {
                // If this query throws too, receivers keeps the first result, so the method can
                // return null or an empty list; callers check both.
                receivers = context.getPackageManager().queryBroadcastReceivers(fallbackIntent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_DISABLED_COMPONENTS);
            } catch (Exception ignored) {}
        }
        return receivers;
    }

    @Override
    protected final void onExecute(com.vivo.push.PushCommand command) {
        // The command is ignored when the process name from AppInfoUtil equals the package name,
        // which is the app's default process, so changes are made only from other processes. A
        // null process name does not match, so the command is applied.
        String processName = com.vivo.push.util.AppInfoUtil.getProcessName(this.context);
        if (this.context.getPackageName().equals(processName)) {
            return;
        }
        com.vivo.push.message.TwoIntMessage stateCommand = (com.vivo.push.message.TwoIntMessage) command;
        // For example, a TwoIntMessage with major 1 and minor 2 enables the service, then disables
        // the receiver and clears pending results.
        int serviceState = stateCommand.getMajor();
        int receiverState = stateCommand.getMinor();
        String logMessage = new StringBuilder(XorStringCodec._se_v1("")
                .intern()).append(serviceState)
                .append(XorStringCodec._se_v1("")
                .intern()).append(receiverState).toString();
        String tag = XorStringCodec._se_v1("")
                .intern();
        com.vivo.push.util.LogUtil.debug(tag, logMessage);
        // Shared by the two reset-to-default branches, and logged when the service or receiver
        // already has the DEFAULT setting.
        String unchangedMessage = XorStringCodec._se_v1("")
                .intern();
        // The results of enableService and disableService are not used here. A major value outside
        // 0 to 2 skips the service and goes straight on to the receiver.
        if (serviceState == 2) {
            disableService(this.context);
        } else if (serviceState == 1) {
            enableService(this.context);
        } else if (serviceState == 0) {
            // Same lookup as enableService, but it resets the first service to
            // COMPONENT_ENABLED_STATE_DEFAULT, so the service takes whatever enabled state its
            // manifest declares.
            Context context = this.context;
            Intent intent = new Intent(XorStringCodec._se_v1("")
                    .intern());
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_DISABLED_COMPONENTS);
            if (services != null && services.size() > 0) {
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context, services.get(0).serviceInfo.name);
                if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                    com.vivo.push.util.LogUtil.debug(tag,
                            XorStringCodec._se_v1("")
                            .intern());
                } else {
                    com.vivo.push.util.LogUtil.debug(tag, unchangedMessage);
                }
            } else {
                com.vivo.push.util.LogUtil.error(tag,
                        XorStringCodec._se_v1("")
                        .intern());
            }
        }
        // Disabling the receiver: whatever the lookup finds, PushClientManager.clearCallbacks runs
        // afterwards, even when no receiver matched, and the method then returns.
        if (receiverState == 2) {
            Context context = this.context;
            List<ResolveInfo> receivers = queryReceivers(context);
            if (receivers != null && receivers.size() > 0) {
                // Receivers resolve to ActivityInfo, so the class name comes from activityInfo. An
                // empty name changes nothing and is only logged.
                String receiverName = receivers.get(0).activityInfo.name;
                String result;
                if (TextUtils.isEmpty(receiverName)) {
                    result = XorStringCodec._se_v1("")
                            .intern();
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    ComponentName componentName = new ComponentName(context, receiverName);
                    // DEFAULT and ENABLED both count as not disabled, so either one is overwritten
                    // with DISABLED.
                    if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        result = XorStringCodec._se_v1("")
                                .intern();
                    } else {
                        result = XorStringCodec._se_v1("")
                                .intern();
                    }
                }
                com.vivo.push.util.LogUtil.debug(tag, result);
            } else {
                com.vivo.push.util.LogUtil.error(tag,
                        XorStringCodec._se_v1("")
                        .intern());
            }
            com.vivo.push.PushClientManager.getInstance().clearCallbacks();
            return;
        }
        // Enabling the receiver keeps pending results; only the disable branch clears them.
        if (receiverState == 1) {
            Context context = this.context;
            List<ResolveInfo> receivers = queryReceivers(context);
            if (receivers != null && receivers.size() > 0) {
                String receiverName = receivers.get(0).activityInfo.name;
                if (TextUtils.isEmpty(receiverName)) {
                    com.vivo.push.util.LogUtil.debug(tag,
                            XorStringCodec._se_v1("")
                            .intern());
                    return;
                }
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context, receiverName);
                // As in enableService, a receiver in DEFAULT state is still written as explicitly
                // ENABLED.
                if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    com.vivo.push.util.LogUtil.debug(tag,
                            XorStringCodec._se_v1("")
                            .intern());
                    return;
                }
                com.vivo.push.util.LogUtil.debug(tag,
                        XorStringCodec._se_v1("")
                        .intern());
                return;
            }
            com.vivo.push.util.LogUtil.error(tag,
                    XorStringCodec._se_v1("")
                    .intern());
            return;
        }
        // Resets the receiver to its manifest default. A minor value outside 0 to 2 falls past all
        // three branches and leaves the receiver as it is.
        if (receiverState == 0) {
            Context context = this.context;
            List<ResolveInfo> receivers = queryReceivers(context);
            if (receivers != null && receivers.size() > 0) {
                String receiverName = receivers.get(0).activityInfo.name;
                if (TextUtils.isEmpty(receiverName)) {
                    com.vivo.push.util.LogUtil.debug(tag,
                            XorStringCodec._se_v1("")
                            .intern());
                    return;
                }
                PackageManager packageManager = context.getPackageManager();
                ComponentName componentName = new ComponentName(context, receiverName);
                if (packageManager.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                    com.vivo.push.util.LogUtil.debug(tag,
                            XorStringCodec._se_v1("")
                            .intern());
                    return;
                }
                com.vivo.push.util.LogUtil.debug(tag, unchangedMessage);
            } else {
                com.vivo.push.util.LogUtil.error(tag,
                        XorStringCodec._se_v1("")
                        .intern());
            }
        }
    }
}

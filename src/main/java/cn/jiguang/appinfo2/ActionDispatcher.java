/*
 * Routes an action and a Bundle to a named Service or BroadcastReceiver class, either inside the
 * current process or in the process where that component is declared to run. sendToComponent
 * resolves the class and its process name, then calls dispatch. When the process names match,
 * dispatch hands the work to handleLocal; otherwise it tries sendToDataShare, then callProvider,
 * and returns the first non-null Bundle. If dispatch yields null, sendToComponent falls back to
 * startComponent. Provider URIs are cached per process in a static map shared by every call, and
 * failures are logged rather than thrown.
 */
package cn.jiguang.appinfo2;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.android.IDataShare;
import cn.jiguang.cache.StatReporter;
import cn.jiguang.control3.Logger2;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.util.AppUtils;
import cn.jpush.android.service.DataShare;
import cn.jpush.android.service.JCommonService;
import cn.jpush.android.service.PushReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一处理组件相关的事务
 *
 * <p>
 * 消息在本进程内直接分发给组件，或通过 DataShare、ContentProvider 发往组件所在的进程。
 */

public class ActionDispatcher {

    /**
     * Maps a process name to the provider URI string built by getProviderAuthority; only
     * successful lookups are stored, so a process without a matching provider is looked up again
     * on every call.
     */
    private static Map<String, String> authorityCache = new HashMap<String, String>();

    /**
     * Instances come only from InstanceHolder, so getInstance always returns the same object.
     */
    private ActionDispatcher() {
    }

    /**
     * Returns the execute result for one reserved extra value, or an empty Bundle after a one-way
     * delivery. It returns null when no DataShare exists for processName or any call throws, and
     * that null is what lets dispatch fall through to the provider.
     */
    private Bundle sendToDataShare(String extra, String action, Bundle bundle, String processName) {
        String TAG = XorStringCodec._se_v1("").intern();
        String logPrefix = XorStringCodec._se_v1("").intern();
        String separator = XorStringCodec._se_v1("").intern();
        String target = extra + separator + action;
        try {
            IDataShare dataShare = DataShare.getInstance(processName);
            if (dataShare != null) {
                Logger2.debug(TAG, logPrefix + target);
                // For this one extra value the call is synchronous and its Bundle is returned as
                // is, so a null from execute also counts as failure in dispatch.
                if (XorStringCodec._se_v1("").intern().equals(extra)) {
                    return dataShare.execute(extra, action, bundle);
                }

                // When the helper finds its required key in the bundle for this process, it takes
                // over delivery; note that dispatchToShare receives only the DataShare and process
                // name, not the bundle.
                boolean useHelper = BundleHelper.ActionDispatcher.getInstance().hasRequiredKey(bundle, processName);
                if (useHelper) {
                    BundleHelper.ActionDispatcher.getInstance().dispatchToShare(dataShare, processName);
                } else {
                    dataShare.onAction(extra, action, bundle);
                }

                // The one-way calls return nothing, so this empty Bundle is the success signal for
                // dispatch.
                return new Bundle();
            } else {
                Logger2.debug(TAG, processName + XorStringCodec._se_v1("").intern() + target);
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, logPrefix + target + XorStringCodec._se_v1("").intern() + e);
        }
        return null;
    }

    /**
     * The holder class is initialised on first access, which the JVM performs once and
     * thread-safely.
     */
    public static ActionDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Tries two provider authorities, both starting with the package name, and keeps the first one
     * whose declared provider process equals processName. The result is prefix + authority +
     * suffix, which callProvider parses as a Uri. Returns an empty string when neither provider
     * runs in that process. processName must be non-null; dispatch guarantees this.
     */
    private static String getProviderAuthority(Context context, String processName) {
        String authority = authorityCache.get(processName);

        // 从缓存中读取 Provider 的 authority
        if (!TextUtils.isEmpty(authority)) {
            return authority;
        }

        authority = context.getPackageName() + XorStringCodec._se_v1("").intern();

        // 第一次尝试读取 Provider 的 authority
        ProviderInfo pi = AppUtils.findProviderInfo(context, context.getPackageName(), authority);
        String disorderProcessName = pi == null ? null : pi.processName;
        // A missing provider gives a null process name, and equals on null is false, so the code
        // moves on to the second candidate.
        boolean matched = processName.equals(disorderProcessName);
        String suffix = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        StringBuilder builder;

        if (matched) {
            builder = new StringBuilder(prefix);
        } else {
            // 第二次尝试读取 Provider 的 authority
            authority = context.getPackageName() + XorStringCodec._se_v1("").intern();
            pi = AppUtils.findProviderInfo(context, context.getPackageName(), authority);
            disorderProcessName = pi == null ? null : pi.processName;

            // Neither candidate runs in the target process; the empty result is not cached.
            if (!processName.equals(disorderProcessName)) {
                return "";
            }
            builder = new StringBuilder(prefix);
        }
        String uriString = builder.append(authority).append(suffix).toString();
        // Reached only after a match, so the cache never holds an empty value.
        authorityCache.put(processName, uriString);
        return uriString;
    }

    /**
     * Last-resort delivery through Android itself, using an explicit intent limited to this
     * package. A broadcast returns true as soon as it is sent, without confirming receipt; a
     * service returns true only when startService reports a component. A null class, a class that
     * is neither type, or any exception gives false.
     */
    private boolean startComponent(Context context, Class clazz, String action, Bundle extra) {
        String sLogTag = XorStringCodec._se_v1("").intern();
        String serviceStartedPrefix = XorStringCodec._se_v1("").intern();
        String serviceFailedPrefix = XorStringCodec._se_v1("").intern();
        String receiverPrefix = XorStringCodec._se_v1("").intern();
        if (clazz == null) {
            return false;
        }

        String logStr = clazz.getName() + XorStringCodec._se_v1("").intern() + action;
        try {
            Intent intent = new Intent();
            intent.setClass(context, clazz);
            intent.setAction(action);
            intent.setPackage(context.getPackageName());
            if (extra != null) {
                intent.putExtras(extra);
            }

            // Receiver
            if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
                context.sendBroadcast(intent);
                Logger2.debug(sLogTag, receiverPrefix + logStr);
                return true;
            } else if (Service.class.isAssignableFrom(clazz)) {
                // startService returns null when the service cannot be found, which falls through
                // to return false.
                ComponentName componentName = context.startService(intent);
                if (componentName != null) {
                    Logger2.debug(sLogTag, serviceStartedPrefix + logStr);
                    return true;
                } else {
                    Logger2.warn(sLogTag, serviceFailedPrefix + logStr + XorStringCodec._se_v1("").intern());
                }
            }
        } catch (Throwable throwable) {
            Logger2.warn(sLogTag, XorStringCodec._se_v1("").intern() + logStr + XorStringCodec._se_v1("").intern() + throwable);
        }
        return false;
    }

    /**
     * Cross-process delivery through ContentProvider.call, where className becomes the method,
     * action the argument and extra the extras. Returns the provider's Bundle, or null when no
     * authority matches or the call throws.
     */
    private Bundle callProvider(Context context, String className, String action, Bundle extra, String processName) {
        String TAG = XorStringCodec._se_v1("").intern();
        String logPrefix = XorStringCodec._se_v1("").intern();
        String separator = XorStringCodec._se_v1("").intern();
        String target = className + separator + action;
        try {
            String providerAuthority = getProviderAuthority(context, processName);

            if (!TextUtils.isEmpty(providerAuthority)) {

                Uri uri = Uri.parse(providerAuthority);
                Logger2.debug(TAG, logPrefix + providerAuthority + XorStringCodec._se_v1("").intern() + target);

                // This is the same helper check as in sendToDataShare. On the helper path its
                // result is returned, and extra is not passed along.
                boolean useHelper = BundleHelper.ActionDispatcher.getInstance().hasRequiredKey(extra, processName);
                if (useHelper) {
                    return BundleHelper.ActionDispatcher.getInstance().dispatchToProvider(context, uri, processName);
                } else {
                    ContentResolver contentResolver = context.getContentResolver();
                    return contentResolver.call(uri, className, action, extra);
                }
            } else {
                Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + e);
        }
        return null;
    }

    /**
     * 分发信息。
     * <p>
     * 目标进程为当前进程时直接在本地处理。
     * <p>
     * 否则依次尝试：
     * <p>
     * 1. DataShare。
     * <p>
     * 2. ContentProvider。
     */
    public Bundle dispatch(Context context, String className, String action, Bundle extra, String processName) {
        // A null or empty processName, for example when the class is neither a service nor a
        // receiver, or an unknown current process, gives null. sendToComponent then falls back to
        // startComponent.
        if (!TextUtils.isEmpty(processName)) {
            String currentProcessName = AppUtils.getProcessName(context);
            if (!TextUtils.isEmpty(currentProcessName)) {
                // 同一进程
                if (currentProcessName.equals(processName)) {
                    return handleLocal(context, className, action, extra);
                } else {
                    // 通过 DataShare 交换数据
                    Bundle result = sendToDataShare(className, action, extra, processName);
                    if (result != null) {
                        return result;
                    }
                    // Reached when DataShare returned null, which covers both a missing DataShare
                    // and a thrown error.
                    result = callProvider(context, className, action, extra, processName);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 发送信息
     * <p>
     * 1.dispatch
     * <p>
     * 2.startComponent
     */
    public boolean sendToComponent(Context context, String className, String action, Bundle extra) {
        // If Class.forName fails, clazz and processName both stay null. dispatch then returns null
        // and startComponent returns false, so the method returns false.
        String errorSeparator = XorStringCodec._se_v1("").intern();
        String TAG = XorStringCodec._se_v1("").intern();
        String target = className + XorStringCodec._se_v1("").intern() + action;
        // 组件进程名称
        String processName = null;
        Class clazz = null;
        try {
            // 组件类
            clazz = Class.forName(className);
            // 服务
            if (Service.class.isAssignableFrom(clazz)) {
                // 得到组件所属的进程名称
                processName = AppUtils.getServiceProcessName(context, className);
                // For services the request is also passed to the helper's enqueue before dispatch
                // runs below.
                BundleHelper.ActionDispatcher.getInstance().enqueue(context, className, action, extra, processName);
            } else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
                // 得到组件的进程名称
                processName = AppUtils.getReceiverProcessName(context, className);
            }
        } catch (Throwable e) {
            Logger2.debug(TAG, target + errorSeparator + e);
        }
        try {
            // 首先尝试分发
            Bundle dispatchResult = dispatch(context, className, action, extra, processName);
            // Any non-null Bundle counts as delivered, including the empty ones returned by the
            // local and DataShare paths.
            if (dispatchResult != null) {
                return true;
            }

            // 分发结果为空的，尝试直接发送action
            boolean result = startComponent(context, clazz, action, extra);
            if (result) {
                return true;
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + target + errorSeparator + e);
        }
        // Reached when dispatch gave null and startComponent gave false, or when either threw.
        Logger2.error(TAG, XorStringCodec._se_v1("").intern() + target);
        return false;
    }

    /**
     * Runs the action in the current process after reporting the bundle to StatReporter. The
     * routes are: one reserved class name goes to ConfigStore, JCommonService types go to
     * PushServiceManager, PushReceiver types go to ActionManager, and other receivers or services
     * are instantiated directly. Returns an empty Bundle on success, or null when the class is
     * neither a receiver nor a service, or any step throws.
     */
    public Bundle handleLocal(Context context, String className, String action, Bundle extra) {
        String separator = XorStringCodec._se_v1("").intern();
        String TAG = XorStringCodec._se_v1("").intern();
        String receiver = XorStringCodec._se_v1("").intern();
        String service = XorStringCodec._se_v1("").intern();
        String pushService = XorStringCodec._se_v1("").intern();
        String notServiceNorReceiver = XorStringCodec._se_v1("").intern();
        String jCommonService = XorStringCodec._se_v1("").intern();
        String handlePrefix = XorStringCodec._se_v1("").intern();
        try {
            Logger2.debug(TAG, handlePrefix + className + separator + action);
            StatReporter.handleBundle(context, extra);
            // This check runs before Class.forName, so the reserved name does not need to be a
            // loadable class.
            if (XorStringCodec._se_v1("").intern().equals(className)) {
                return ConfigStore.getInstance().handle(context, action, extra);
            }

            Class clazz = Class.forName(className);

            if (!BroadcastReceiver.class.isAssignableFrom(clazz) && !Service.class.isAssignableFrom(clazz)) {
                Logger2.error(TAG, notServiceNorReceiver + className + separator + action);
                return null;
            }

            // JCommonService
            if (JCommonService.class.isAssignableFrom(clazz)) {
                // No intent is built and no instance is created for this branch.
                Logger2.debug(TAG, jCommonService + className + separator + action);
                PushServiceManager.dispatchToService(context, action, extra);
                return new Bundle();
            }

            //构建intent
            Intent intent = new Intent(action);
            // The intent is explicit, and both its package and its category are set to this app's
            // package name.
            intent.setClass(context, clazz);
            if (extra != null) {
                intent.putExtras(extra);
            }
            intent.setPackage(context.getPackageName());
            intent.addCategory(context.getPackageName());

            // PushReceiver types are matched before the general receiver branch, so ActionManager
            // handles them instead of a new instance.
            if (PushReceiver.class.isAssignableFrom(clazz)) {
                Logger2.debug(TAG, pushService + className + separator + action);
                // The process hint is read from the extras and is null when there are no extras.
                String tmpProcess = (extra != null ? extra.getString(XorStringCodec._se_v1("").intern()) : null);
                ActionManager.getInstance().handleMessage(context, tmpProcess, intent);
            } else if (BroadcastReceiver.class.isAssignableFrom(clazz)) {
                // A fresh receiver is created through its public no-argument constructor and
                // called synchronously on this thread, outside the system broadcast mechanism.
                Logger2.debug(TAG, receiver + className + separator + action);
                ((BroadcastReceiver) clazz.newInstance()).onReceive(context, intent);
            } else {
                // A fresh Service object is created without being started by the system, and
                // onStartCommand is called with flags 0 and startId 0.
                Logger2.debug(TAG, service + className + separator + action);
                ((Service) clazz.newInstance()).onStartCommand(intent, 0, 0);
            }

            return new Bundle();
        } catch (Throwable e) {
            Logger2.error(TAG, XorStringCodec._se_v1("").intern() + e);
        }
        return null;
    }

    /**
     * The lazy holder delays creating the singleton until getInstance is first called.
     */
    private static final class InstanceHolder {
        private static final ActionDispatcher instance = new ActionDispatcher();
    }
}

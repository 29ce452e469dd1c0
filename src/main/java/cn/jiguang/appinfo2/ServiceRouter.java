/*
 * Sends SDK actions either to the process that hosts the app's JCommonService subclass or to
 * SdkManager in the calling process. resolveServiceName finds that service class once, first with
 * an intent query limited to the app's own package and then with a component lookup, and keeps the
 * result in a static cache. getProcessName and isMainProcess build on that cached name, and
 * dispatchToService uses it to choose between ActionDispatcher and PushServiceManager. Both
 * dispatch methods log and swallow any Throwable, so callers never see a failure.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.control.SdkManager;
import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.ContextUtils;
import cn.jpush.android.service.JCommonService;

/**
 * 进程路由分发器
 * 
 * 内部action分发 给 JCommonService（同App的多进程架构）
 */
public class ServiceRouter {

    /**
     * Set on the first getProcessName call and never cleared here, so later calls return it even
     * with a different context.
     */
    private static String processName;
    /**
     * Null means not yet resolved; an empty string means the lookup ran and found nothing, and it
     * is returned as is without retrying.
     */
    private static String cachedServiceName;

    private ServiceRouter() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen once; the instance holds no state of its own.
     */
    private static final class InstanceHolder {
        private static final ServiceRouter INSTANCE = new ServiceRouter();
    }

    public static ServiceRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取JCommonService所在的进程名（未找到服务时为包名）
     * 
     * 
     * @param context 上下文
     * @return 进程名
     */
    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }

        String serviceName = resolveServiceName(context);
        // With no service found, the app's package name is used, which is the process name of
        // components that declare no separate process.
        if (TextUtils.isEmpty(serviceName)) {
            processName = context.getPackageName();
            Logger2.debug(
                    XorStringCodec._se_v1("")
                            .intern(),
                    XorStringCodec._se_v1("")
                            .intern() + processName);
        } else {
            // With a service found, the process is the one AppUtils reports for that service.
            processName = AppUtils.getServiceProcessName(context, serviceName);
            Logger2.debug(
                    XorStringCodec._se_v1("")
                            .intern(),
                    XorStringCodec._se_v1("")
                            .intern() + processName);
        }
        return processName;
    }

    /**
     * 判断当前进程是否是JCommonService所在进程
     * 
     * 
     * @param context 上下文
     * @return true表示当前进程是SDK工作进程
     */
    public static boolean isMainProcess(Context context) {
        String service = getProcessName(context);
        String current = AppUtils.getProcessName(context);
        // True only on an exact name match, so a service that runs in its own process makes every
        // other process of the app return false.
        return current.equals(service);
    }

    /**
     * 解析JCommonService的实际类名
     * 
     * 
     * @param context 上下文
     * @return 服务类名（如果未找到返回空字符串）
     */
    public static String resolveServiceName(Context context) {
        String TAG = XorStringCodec._se_v1("")
                .intern();
        String MSG_PREFIX = XorStringCodec._se_v1("")
                .intern();
        try {
            // This cache check sits inside the try, so an empty cached value also skips both
            // lookups below.
            if (cachedServiceName != null) {
                return cachedServiceName;
            }

            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("")
                    .intern());
            // Limits the intent query to this app, so services of other packages are not matched.
            intent.setPackage(context.getPackageName());
            String serviceName = AppUtils.getServiceClassName(context, intent,
                    "");

            if (!TextUtils.isEmpty(serviceName)) {
                // The class must load and extend JCommonService; otherwise the cache stays null
                // and the component lookup below runs, and a load failure lands in the catch
                // first.
                Class<?> clazz = Class.forName(serviceName);
                if (JCommonService.class.isAssignableFrom(clazz)) {
                    cachedServiceName = serviceName;
                    Logger2.fileInfoWithPrefix(TAG, MSG_PREFIX + cachedServiceName
                            + XorStringCodec._se_v1("")
                                    .intern());
                }
            }
        } catch (Throwable e) {
            Logger2.debug(TAG, XorStringCodec._se_v1("")
                    .intern() + e);
        }

        // Fallback: ask AppUtils for a component of this package that matches JCommonService.
        if (TextUtils.isEmpty(cachedServiceName)) {
            ComponentInfo helper = AppUtils.findComponentInfo(context, context.getPackageName(),
                    JCommonService.class);
            if (helper != null) {
                cachedServiceName = helper.name;
                Logger2.fileInfoWithPrefix(TAG, MSG_PREFIX + cachedServiceName
                        + XorStringCodec._se_v1("")
                                .intern());
            }
        }

        // Stores the empty string so that later calls, and getProcessName, do not repeat the
        // lookups.
        if (TextUtils.isEmpty(cachedServiceName)) {
            cachedServiceName = "";
        }
        return cachedServiceName;
    }

    // ========== 分发方法 ==========

    /**
     * 分发action到JCommonService所在进程
     * 
     * 未找到服务时交由PushServiceManager处理
     * 
     * @param context 上下文
     * @param action action常量
     * @param data action数据
     */
    public void dispatchToService(Context context, String action, Bundle data) {
        String TAG = XorStringCodec._se_v1("")
                .intern();
        String MSG_PREFIX = XorStringCodec._se_v1("")
                .intern();
        try {
            Logger2.debug(TAG, MSG_PREFIX + action
                    + XorStringCodec._se_v1("").intern()
                    + (data == null ? XorStringCodec._se_v1("").intern() : data.toString()));

            String serviceName = resolveServiceName(context);
            // With no service resolved, PushServiceManager receives the same action and bundle
            // instead.
            if (TextUtils.isEmpty(serviceName)) {
                PushServiceManager.dispatchToService(context, action, data);
                return;
            }

            // Otherwise the resolved class name, action and bundle go to ActionDispatcher as the
            // target component.
            ActionDispatcher.getInstance().sendToComponent(context, serviceName, action, data);
        } catch (Throwable e) {
            Logger2.fileErrorAlias(TAG, XorStringCodec._se_v1("")
                    .intern(), e);
        }
    }

    /**
     * 在本进程内分发action
     * 
     * 直接交由SdkManager本地处理
     * 
     * @param context 上下文
     * @param action action常量
     * @param data action数据
     */
    public void dispatchLocal(Context context, String action, Bundle data) {
        String TAG = XorStringCodec._se_v1("")
                .intern();
        String MSG_PREFIX = XorStringCodec._se_v1("")
                .intern();
        try {
            Logger2.info(TAG, MSG_PREFIX + action
                    + XorStringCodec._se_v1("").intern()
                    + (data == null ? XorStringCodec._se_v1("").intern() : data.toString()));
            // Runs in the calling process, with the context first passed through
            // ContextUtils.getAppContext.
            SdkManager.handleAction(ContextUtils.getAppContext(context), action, data);
        } catch (Throwable e) {
            Logger2.fileErrorAlias(TAG, XorStringCodec._se_v1("")
                    .intern(), e);
        }
    }
}

/*
 * Reports whether the app may post notifications, sending a JSON record through SessionController
 * only when that state differs from the marker last saved in PrefCache. reportNotificationStatus
 * reads the cached marker and asks NotificationManager for the current state through
 * isNotificationEnabled. It then decides whether to report and builds the record. After the send
 * call returns, it stores the new marker. Feature switches from ServiceInfo2 gate both the whole
 * report and each optional field.
 */
package cn.jiguang.notify;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.prefs.PrefCache;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.DeviceIdManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 通知栏开关状态上报工具类
 */
public class NotificationReporter {

    /**
     * 上报通知栏开关状态（与缓存的上次上报状态一致时不上报）
     *
     * @param context 上下文
     * @param reportType 上报类型，为 1 时需连接就绪才上报
     */
    public static void reportNotificationStatus(Context context, int reportType) {
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + reportType);

        // Feature 1800 must be on; otherwise the method returns before anything is read, sent or
        // cached.
        if (!ServiceInfo2.isFeatureEnabled(1800)) {
            return;
        }

        // A reportType of 1 is dropped while the connection is not ready; other types go ahead
        // regardless of connection state.
        if (1 == reportType && !ConnectionController.getInstance().isReady()) {
            Logger2.debugWithPrefix(tag, XorStringCodec._se_v1("").intern() + reportType);
            return;
        }

        String cachedStatusStr = PrefCache.getStoredToken(context);

        boolean notificationEnabled = isNotificationEnabled(context);
        if (!notificationEnabled) {
            Logger2.debugWithPrefix(tag, XorStringCodec._se_v1("").intern());
        }

        // An empty or missing cached marker leaves shouldReport true, so the first call always
        // reports.
        boolean shouldReport = true;
        String disabledName = XorStringCodec._se_v1("").intern();
        String enabledName = XorStringCodec._se_v1("").intern();

        // The cached marker is matched against the enabled and disabled names, and any other text
        // counts as unknown and forces a report. Only a known marker equal to the current state
        // suppresses the report: for example, a cached enabled marker with notifications still
        // enabled.
        if (!TextUtils.isEmpty(cachedStatusStr)) {
            boolean isEnabled = false;
            boolean isUnknown = false;

            if (TextUtils.equals(enabledName, cachedStatusStr)) {
                isEnabled = true;
                isUnknown = false;
            } else {
                if (TextUtils.equals(disabledName, cachedStatusStr)) {
                    isEnabled = false;
                    isUnknown = false;
                } else {
                    isEnabled = false;
                    isUnknown = true;
                }

            }

            if (!isUnknown) {
                if (isEnabled == notificationEnabled) {
                    shouldReport = false;
                }

            } else {
                shouldReport = true;
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            }

        }

        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + cachedStatusStr
                + XorStringCodec._se_v1("").intern() + notificationEnabled
                + XorStringCodec._se_v1("").intern() + shouldReport
                + XorStringCodec._se_v1("").intern() + reportType);

        if (shouldReport) {
            try {
                JSONObject json = new JSONObject();

                json.put(XorStringCodec._se_v1("").intern(), notificationEnabled);

                // Features 1801 and 1802 each add one optional field; with both off, the record
                // carries only the enabled flag and reportType.
                if (ServiceInfo2.isFeatureEnabled(1801)) {
                    json.put(XorStringCodec._se_v1("").intern(),
                            AppUtils.getInstance().getCachedValue(context, ""));
                }

                if (ServiceInfo2.isFeatureEnabled(1802)) {
                    json.put(XorStringCodec._se_v1("").intern(),
                            DeviceIdManager.loadStoredDeviceId(context));
                }

                json.put(XorStringCodec._se_v1("").intern(), reportType);

                String finalReportKey = XorStringCodec._se_v1("").intern();

                SessionController.reportJsonWithTag(context, json, finalReportKey);

                // The marker is saved only after reportJsonWithTag returns. If building or sending
                // throws, the catch below skips this, so the next call still sees the old marker
                // and tries again.
                String reportedStatus = notificationEnabled ? enabledName : disabledName;
                PrefCache.setStoredToken(context, reportedStatus);

            } catch (Throwable t) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
            }
        } else {
            Logger2.debug(tag, XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * 判断通知是否开启
     *
     * @param pContext 上下文
     * @return true开启 false关闭
     */
    public static boolean isNotificationEnabled(Context pContext) {
        return queryNotificationsEnabled(pContext);
    }

    /**
     * 通过NotificationManager判断通知是否可发，出错时视为可发
     *
     * @param pContext 上下文
     * @return true可发 false不可发
     */
    private static boolean queryNotificationsEnabled(Context pContext) {
        // Any failure is logged and treated as enabled. This includes a missing service, or
        // NotificationManager lacking areNotificationsEnabled on older Android.
        try {
            NotificationManager manager =
                    (NotificationManager) pContext.getSystemService(
                            XorStringCodec._se_v1("").intern());
            return manager.areNotificationsEnabled();
        } catch (Throwable t) {
            Logger2.warn(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + t.getMessage());
            return true;
        }
    }

    /**
     * 反射判断App是否可发送系统通知（当前未被调用）
     *
     * @param pContext 上下文
     * @return true可发 false不可发
     */
    private static boolean isOpNotificationAllowed(Context pContext) {
        // Starts as true and stays true if any reflection step fails, so errors read as allowed.
        boolean result = true;
        try {
            AppOpsManager ops = (AppOpsManager) pContext.getSystemService(
                    XorStringCodec._se_v1("").intern());

            ApplicationInfo appInfo = pContext.getApplicationInfo();
            String pkg = pContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod
                    = appOpsClass.getMethod(
                            XorStringCodec._se_v1("").intern(),
                            Integer.TYPE,
                            Integer.TYPE,
                            String.class);
            Field opPostNotificationField = appOpsClass
                    .getDeclaredField(XorStringCodec._se_v1("").intern());

            // The field is static, so the object passed to get is ignored. Its int value is the op
            // code handed to the looked-up method, together with the app's uid and package.
            int value = (Integer) opPostNotificationField.get(Integer.class);
            int op = (Integer) checkOpNoThrowMethod.invoke(ops, value, uid, pkg);
            // Only MODE_ALLOWED counts as allowed; any other mode returns false.
            result = (op == AppOpsManager.MODE_ALLOWED);

        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (NoSuchFieldException e) {

        } catch (InvocationTargetException e) {

        } catch (IllegalAccessException e) {
            /* ignore */
        } catch (RuntimeException e) {

        } catch (Throwable t) {
            Logger2.warn(
                    XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + t.getMessage());
        }
        return result;
    }
}

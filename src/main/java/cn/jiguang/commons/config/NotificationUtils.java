/*
 * Answers whether the app may post notifications by asking the NotificationManager system service,
 * leaning toward true when the check itself fails. The public method delegates to a private
 * checker that catches any Throwable, logs its message and returns true, so callers see false only
 * when the platform reports notifications disabled. A second private check reads a static op-code
 * field and invokes an (int, int, String) method on AppOpsManager through reflection, treating
 * result 0 or any failure as allowed.
 */
package cn.jiguang.commons.config;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Safe utilities to query notification settings.
 */
public final class NotificationUtils {

    /**
     * Detect if notifications are enabled for the app.
     *
     * @param context context
     * @return true if enabled or the check failed; false if disabled
     */
    public static boolean isNotificationEnabled(Context context) {
        return checkNotificationsEnabled(context);
    }

    private static boolean checkNotificationsEnabled(Context context) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("")
                    .intern());
            // A null service lookup, or a platform lacking areNotificationsEnabled, raises a
            // Throwable that the catch below turns into true.
            return nm.areNotificationsEnabled();
        } catch (Throwable throwable) {
            final String TAG = XorStringCodec.xorTransform("")
                    .intern();
            Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("")
                    .intern() + throwable.getMessage());
            return true;
        }
    }

    // Queries an app-op through AppOpsManager via reflection; any failure counts as allowed.
    private static boolean isAppOpAllowed(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(XorStringCodec.xorTransform("")
                    .intern());
            ApplicationInfo info = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = info.uid;
            final Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            final Method checkOpNoThrowMethod = appOpsClass.getMethod(XorStringCodec.xorTransform(""
                            )
                            .intern(), Integer.TYPE, Integer.TYPE,
                    String.class);
            // The field is static, so get ignores its argument; the boxed op code goes to the
            // invoke below.
            final Integer value = (Integer) appOpsClass.getDeclaredField(XorStringCodec.xorTransform("")
                    .intern()).get(Integer.class);

            // Arguments follow the looked-up signature: op code, the app's uid, then its package
            // name.
            int checkOpNoThrowResult = (int) checkOpNoThrowMethod.invoke(manager, value, uid, pkg);

            // Zero is AppOpsManager.MODE_ALLOWED; any other mode yields false.
            return checkOpNoThrowResult == 0;

        } catch (ClassNotFoundException e) {

            return true;
        } catch (NoSuchMethodException e) {

            return true;
        } catch (NoSuchFieldException e) {

            return true;
        } catch (InvocationTargetException e) {

            return true;
        } catch (IllegalAccessException e) {

            return true;
        } catch (RuntimeException e) {

            return true;
        } catch (Throwable throwable) {
            final String TAG = XorStringCodec.xorTransform("")
                    .intern();
            Logger3.logWarnQuiet(TAG, XorStringCodec.xorTransform("")
                    .intern() + throwable.getMessage());
            return true;
        }
    }
}

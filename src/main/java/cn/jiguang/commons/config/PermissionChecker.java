/*
 * Answers permission questions for the running app: whether either of two permissions is granted,
 * whether either of two others is granted on P or lower, whether package visibility is available,
 * and whether a permission is declared in the app's manifest. Grant checks use checkSelfPermission
 * for targets M and above and app ops below that. The manifest check reads requestedPermissions
 * from PackageUtils2.getSelfPackageInfo. Failures yield false.
 */
package cn.jiguang.commons.config;

import android.app.AppOpsManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

public final class PermissionChecker {
    public static boolean hasCorePermission() {
        return hasPermission(XorStringCodec._se_v1("").intern())
                || hasPermission(XorStringCodec._se_v1("").intern());
    }

    public static boolean hasLegacyPermission() {
        // On Android Q and above this is false without checking either permission.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && (hasPermission(XorStringCodec._se_v1("").intern())
                || hasPermission(XorStringCodec._se_v1("").intern()));
    }

    public static boolean hasPackageVisibility() {
        try {
            // True on devices below R or when the app targets below R; otherwise it depends on the
            // permission being declared, not on it being granted.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || AppContext.get().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R
                    || isPermissionRequested(XorStringCodec._se_v1("").intern());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean hasPermission(String permissionName) {
        try {
            // For targets below M, a permission with no app-op counterpart counts as granted;
            // others need MODE_ALLOWED from noteProxyOpNoThrow for the own package.
            if (AppContext.get().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                return AppContext.get().checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
            }

            String operation = AppOpsManager.permissionToOp(permissionName);
            if (operation == null) {
                return true;
            }

            AppOpsManager appOps = (AppOpsManager) AppContext.get().getSystemService(XorStringCodec._se_v1("").intern());
            int mode = appOps.noteProxyOpNoThrow(operation, AppContext.get().getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;

        } catch (Throwable e) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + e.getMessage());
            return false;
        }
    }

    public static boolean isPermissionRequested(String permissionName) {
        if (TextUtils.isEmpty(permissionName)) {
            return false;
        }
        try {
            PackageInfo packageInfo = PackageUtils2.getSelfPackageInfo();
            if (packageInfo != null) {
                // When the own info lists no requested permissions, the loop throws, and the catch
                // logs and falls through to false.
                for (String s : packageInfo.requestedPermissions) {
                    if (permissionName.equals(s)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return false;
    }
}

/*
 * Checks whether the app holds or declares Android permissions. getDeniedPermissions filters a
 * list through isPermissionGranted, which uses a runtime permission check or an app-ops check
 * depending on the app's target SDK. isPermissionDeclared scans the requested permissions of a
 * cached PackageInfo.
 */
package cn.jiguang.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionUtil {
    public static List<String> getDeniedPermissions(Context context, List<String> permissions) {
        // Null or empty input gives null, not an empty list; otherwise denied entries keep their
        // input order, and duplicates stay.
        if(permissions == null || permissions.size() == 0) {
            return null;
        } else {
            ArrayList deniedList = new ArrayList();
            Iterator permission = permissions.iterator();

            while(permission.hasNext()) {
                String permission1 = (String)permission.next();
                if(!isPermissionGranted(context, permission1)) {
                    deniedList.add(permission1);
                }
            }

            return deniedList;
        }
    }

    // Apps targeting below API 23 are checked through app ops; a permission without an op counts as granted.
    public static boolean isPermissionGranted(Context context, String permission) {
        // Starts false, so any thrown error counts as not granted.
        boolean result = false;

        try {
            if(context.getApplicationInfo().targetSdkVersion >= 23) {
                // 0 is PackageManager.PERMISSION_GRANTED.
                if(context.checkSelfPermission(permission) == 0) {
                    result = true;
                }
            } else {
                String op = AppOpsManager.permissionToOp(permission);
                // 0 is AppOpsManager.MODE_ALLOWED; the NoThrow variant returns a mode instead of
                // throwing when the op is denied.
                if(op == null || ((AppOpsManager)context.getSystemService(XorStringCodec._se_v1("").intern())).noteProxyOpNoThrow(op, context.getPackageName()) == 0) {
                    result = true;
                }
            }
        } catch (Throwable throwable) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable.getMessage()).toString());
        }

        return result;
    }

    public static boolean isPermissionDeclared(Context context, String permission) {
        // A null context or empty permission throws IllegalArgumentException instead of returning
        // false.
        if(context != null && !TextUtils.isEmpty(permission)) {
            try {
                // 4096 is PackageManager.GET_PERMISSIONS, needed for requestedPermissions to be
                // filled; it is null when the app requests none, and the resulting exception is
                // caught below and gives false.
                PackageInfo info = PackageInfoCache.getPackageInfo(context, 4096);
                if(info != null) {
                    String[] requestedPermissions = info.requestedPermissions;
                    int count = requestedPermissions.length;

                    for(int index = 0; index < count; ++index) {
                        String requestedPermission = requestedPermissions[index];
                        if(permission.equals(requestedPermission)) {
                            return true;
                        }
                    }
                }
            } catch (Throwable throwable) {
                Logger2.fileWarn(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(throwable.getMessage()).toString());
            }

            return false;
        } else {
            throw new IllegalArgumentException(XorStringCodec._se_v1("").intern());
        }
    }
}

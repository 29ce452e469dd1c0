package com.getui.gtc.base.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.getui.gtc.base.GtcProvider;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public final class CommonUtil {
    private static String processName;

    private CommonUtil() {
    }

    public static File getExternalFilesDir(Context context) {
        File dir = null;
        try {
            dir = context.getExternalFilesDir(null);
        } catch (Throwable ignored) {
        }
        return dir != null ? dir : context.getFilesDir();
    }

    public static String getProcessName() {
        if (processName != null) {
            return processName;
        }
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        if (name == null || name.length() == 0) {
            FileInputStream in = null;
            try {
                in = new FileInputStream("/proc/self/cmdline");
                byte[] buf = new byte[256];
                int n = in.read(buf);
                int end = 0;
                while (end < n && buf[end] != 0) end++;
                name = new String(buf, 0, end).trim();
            } catch (Throwable ignored) {
            } finally {
                com.getui.gtc.base.util.io.IOUtils.safeClose(in);
            }
        }
        processName = name;
        return name;
    }

    public static boolean isMainProcess() {
        Context context = GtcProvider.context();
        return context != null && context.getPackageName().equals(getProcessName());
    }

    /** The process in which the library's context has been set up. */
    public static boolean isGtcProcess() {
        return GtcProvider.context() != null;
    }

    public static boolean isAppForeground() {
        Context context = GtcProvider.context();
        if (context == null) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list == null) {
                return false;
            }
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * @param declaredOnly when true, only checks that the manifest asks for the permission
     */
    public static boolean hasPermission(Context context, String permission, boolean declaredOnly) {
        try {
            if (declaredOnly) {
                String[] requested = getPackageInfo(context, PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (requested != null) {
                    for (String p : requested) {
                        if (p.equals(permission)) return true;
                    }
                }
                return false;
            }
            return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static ApplicationInfo getAppInfoForSelf(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    public static PackageInfo getPackageInfoForSelf(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context, PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
    }

    private static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    public static boolean isAppDebugEnable() {
        try {
            return (GtcProvider.context().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable ignored) {
            return false;
        }
    }
}

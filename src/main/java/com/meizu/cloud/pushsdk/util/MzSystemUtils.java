/*
 * Helpers that read device facts (display build name, manufacturer, a system property, power
 * state) and package state. They also choose a documents path and a service package, falling back
 * to the app's own values when something is missing.
 */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.log.SystemPropertyReader;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MzSystemUtils {

    /**
     * Uses the app's external Documents directory, or its internal files directory when external
     * storage is unavailable. Both are app-specific directories.
     */
    public static String getDocumentsPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    // The first number of the system's display build name; 0 when it has none.
    public static int getFlymeVersion() {
        String display = Build.DISPLAY;
        if (!TextUtils.isEmpty(display)) {
            // For example, a display of "OS 8.1.2" gives 8 and "V12" gives 12. A digit run too
            // long for an int, such as 99999999999, fails to parse and gives 0.
            Matcher matcher = Pattern.compile("\\d+").matcher(display);
            if (matcher.find()) {
                try {
                    return Integer.parseInt(matcher.group());
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return 0;
    }

    // The push service's package where it is installed, else the app's own.
    public static String getMzPushServicePackageName(Context context) {
        // Whether the service is installed is checked on every call; nothing is cached.
        String servicePackage = XorStringCodec._se_v1("").intern();
        if (isPackageInstalled(context, servicePackage)) {
            return servicePackage;
        }
        return context.getPackageName();
    }

    public static boolean isInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as interactive.
        return powerManager == null || powerManager.isInteractive();
    }

    public static boolean isInternational() {
        // parseBoolean is true only for "true" in any letter case, so a missing or different
        // property value reads false.
        return Boolean.parseBoolean(SystemPropertyReader.getSystemProperty(XorStringCodec._se_v1("").intern()));
    }

    public static boolean isMeizuAndFlyme() {
        // Needs both a manufacturer match, ignoring letter case, and a display build name whose
        // first number is above 0.
        return XorStringCodec._se_v1("").intern().equalsIgnoreCase(Build.MANUFACTURER) && getFlymeVersion() > 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // An empty name is rejected before the package manager is asked.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

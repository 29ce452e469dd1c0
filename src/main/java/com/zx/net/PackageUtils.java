/*
 * Looks up package information through the package manager of the context stored in
 * Config.appContext.
 */
package com.zx.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    /**
     * Config.appContext must be set before this is called, and ServiceHolder.Service.start sets
     * it. An unknown package name raises NameNotFoundException.
     */
    public static PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return getPackageManager(Config.appContext).getPackageInfo(packageName, flags);
    }
}

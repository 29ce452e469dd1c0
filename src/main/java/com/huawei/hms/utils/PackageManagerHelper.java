/*
 * Wraps the platform PackageManager to check which package owns a content provider authority.
 */
package com.huawei.hms.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

public class PackageManagerHelper {
    private final PackageManager packageManager;

    public PackageManagerHelper(Context context) {
        this.packageManager = context.getPackageManager();
    }

    // True when the package declares a provider of the authority
    public boolean hasProvider(String packageName, String authority) {
        ProviderInfo info = packageManager.resolveContentProvider(authority, 0);
        // False when no provider resolves, when the package name is null, or when another package
        // owns the authority.
        return info != null && packageName != null && packageName.equals(info.packageName);
    }
}

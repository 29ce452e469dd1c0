package com.igexin.push.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app may write the shared storage (where the service name's backup file goes). */
public final class StoragePermission {
    private StoragePermission() {
    }

    public static boolean canWrite(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

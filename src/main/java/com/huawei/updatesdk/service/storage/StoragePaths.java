package com.huawei.updatesdk.service.storage;

import android.content.Context;

import com.huawei.updatesdk.framework.app.context.AppConfig;

import java.io.File;

/**
 * Where the update SDK keeps its files.
 */
public final class StoragePaths {

    // The SDK's folder in the app's cache directory
    public static String getCacheDir() {
        Context context = AppConfig.getInstance().getContext();
        return new File(context.getCacheDir(), "updatesdk").getPath();
    }
}

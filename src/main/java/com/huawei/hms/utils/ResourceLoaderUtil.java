/*
 * Resolves string resources by name against the application context held by ContextHolder.
 */
package com.huawei.hms.utils;

import android.content.Context;

import com.huawei.hms.framework.common.ContextHolder;

/**
 * Looks up the app's string resources by name.
 */
public class ResourceLoaderUtil {

    public static int getStringId(String name) {
        Context context = ContextHolder.getAppContext();
        // A missing context or a null or empty name gives id 0, the same value getIdentifier
        // returns for an unknown name.
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static String getString(String name) {
        int id = getStringId(name);
        // Id 0 becomes an empty string; any other id is loaded through the held context.
        return id == 0 ? "" : ContextHolder.getAppContext().getString(id);
    }
}

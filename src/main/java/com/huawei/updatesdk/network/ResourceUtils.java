/*
 * Resolves resource identifiers by name and type through Resources.getIdentifier within this app's
 * package, caching the package name and Resources from the first Context seen. Later calls reuse
 * those cached values whatever Context they pass. The three public id lookups share
 * getResourceIdInner and differ only in the type string they hand it, while getResourceString
 * turns a found id into text.
 */
package com.huawei.updatesdk.network;

import android.content.Context;
import android.content.res.Resources;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.log.UpdateLog;

public final class ResourceUtils {
    private static String cachedPackageName;

    private static Resources cachedResources;

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException, which is caught so the result falls back to the empty string.
     */
    public static String getResourceString(Context context, String resourceName) {
        String resourceType = XorStringCodec.xorTransform("").intern();

        String result = "";
        try {
            int strId = getResourceIdInner(context, resourceName, resourceType);
            result = context.getResources().getString(strId);
        } catch (Resources.NotFoundException exception) {
            StringBuilder msgBuilder = new StringBuilder(XorStringCodec.xorTransform("").intern());
            msgBuilder = msgBuilder.append(resourceName);
            UpdateLog.logError(XorStringCodec.xorTransform("").intern(), msgBuilder.toString());
        }
        return result;
    }

    public static int findResourceId(Context context, String name) {
        String resourceType = XorStringCodec.xorTransform("").intern();
        return getResourceIdInner(context, name, resourceType);
    }

    public static int lookupResourceId(Context context, String name) {
        String resourceType = XorStringCodec.xorTransform("").intern();
        return getResourceIdInner(context, name, resourceType);
    }

    public static int getResourceId(Context context, String name) {
        String resourceType = XorStringCodec.xorTransform("").intern();
        return getResourceIdInner(context, name, resourceType);
    }

    private static String getPackageName(Context context) {
        if (null == cachedPackageName) {
            cachedPackageName = context.getPackageName();
        }
        return cachedPackageName;
    }

    /**
     * The first Context passed fixes cachedResources for every later call; 0 comes back when no
     * resource matches the name and type.
     */
    private static int getResourceIdInner(Context context, String name, String resourceType) {
        if (null == cachedResources) {
            cachedResources = context.getResources();
        }
        int res = cachedResources.getIdentifier(name, resourceType, getPackageName(context));
        return res;
    }
}

/*
 * Lists the asset entries under a path, giving an empty array instead of failing when the context
 * is null or the asset manager throws an IOException.
 */
package com.huawei.hms.framework.common;

import android.content.Context;

import java.io.IOException;

public class AssetsUtil {

    public static String[] list(Context context, String path) {
        if (context == null) {
            return new String[0];
        }
        try {
            return context.getAssets().list(path);
        } catch (IOException e) {
            Logger.w("", "", e);
            return new String[0];
        }
    }
}

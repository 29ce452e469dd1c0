/*
 * Holds one application context for the whole process. Setting it stores the application context
 * of whatever is passed, and a null argument leaves the held value unchanged.
 */
package com.huawei.hms.framework.common;

import android.content.Context;

public class ContextHolder {
    private static volatile Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }
}

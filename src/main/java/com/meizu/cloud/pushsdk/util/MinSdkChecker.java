/*
 * Each check tells whether the running Android version is at least API 16, 23 or 24 respectively.
 */
package com.meizu.cloud.pushsdk.util;

import android.os.Build;

public class MinSdkChecker {

    public static boolean isSupportNotificationBuild() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSupportSetDrawableSmallIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isSupportVideoNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}

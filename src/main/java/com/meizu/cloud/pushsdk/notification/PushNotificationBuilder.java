/*
 * Holds the icons and the click package that a host app sets for its notifications. The getters
 * return the stored values, except that an unset status bar icon falls back to the app's own icon.
 */
package com.meizu.cloud.pushsdk.notification;

import android.content.Context;
import android.graphics.Bitmap;

// The host app's notification settings, handed to it to fill in before a message is shown.
public class PushNotificationBuilder {
    private final Context context;
    private int statusBarIcon;
    private int largeIcon;
    private Bitmap appLargeIcon;
    private String clickPackageName;

    public PushNotificationBuilder(Context context) {
        this.context = context;
    }

    public int getStatusBarIcon() {
        // A value of 0 means unset, because valid resource ids are never 0. For example, with
        // statusBarIcon left at 0, the icon id from the application's manifest is returned
        // instead.
        if (statusBarIcon == 0) {
            return context.getApplicationInfo().icon;
        }
        return statusBarIcon;
    }

    public void setStatusBarIcon(int statusBarIcon) {
        this.statusBarIcon = statusBarIcon;
    }

    public int getLargeIcon() {
        // This getter has no fallback like the status bar icon's, so an unset large icon comes
        // back as 0 and callers must handle that.
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public Bitmap getAppLargeIcon() {
        return appLargeIcon;
    }

    public void setAppLargeIcon(Bitmap appLargeIcon) {
        this.appLargeIcon = appLargeIcon;
    }

    public String getClickPackageName() {
        return clickPackageName;
    }

    public void setClickPackageName(String clickPackageName) {
        this.clickPackageName = clickPackageName;
    }
}

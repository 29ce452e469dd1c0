package com.meizu.cloud.pushsdk.handler.action.notification;

import android.content.Context;

import com.meizu.cloud.pushsdk.notification.resource.NotificationCache;

// Drops a cancelled notification from the ids kept of the app's shown notifications.
public class NotificationCanceller {
    private final Context context;

    public NotificationCanceller(Context context) {
        this.context = context.getApplicationContext();
    }

    public void cancelNotification(int notificationId) {
        NotificationCache.removeNotificationId(context, context.getPackageName(), notificationId);
    }
}

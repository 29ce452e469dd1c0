package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

// A host app's own notification layout: builds the notification for a message.
public interface PushNotificationBuilder {
    Notification buildNotification(Context context, NotificationMessage message);

    String getDeveloperArg0();
}

package com.meizu.cloud.pushsdk.notification;

import android.app.Notification;
import android.content.Context;

import com.meizu.cloud.pushsdk.handler.MessageV3;

// The plain notification: title and content, the content expandable as big text.
public class DefaultNotification extends StyledNotification {

    public DefaultNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void setStyle(Notification.Builder builder, MessageV3 message) {
        builder.setStyle(new Notification.BigTextStyle().setBigContentTitle(message.getTitle()).bigText(message.getContent()));
    }
}

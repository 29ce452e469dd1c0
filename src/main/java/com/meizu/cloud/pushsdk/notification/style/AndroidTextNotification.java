/*
 * Applies the system big-text style, using the message title as the expanded title and the style's
 * expandable text as the body.
 */
package com.meizu.cloud.pushsdk.notification.style;

import android.app.Notification;
import android.content.Context;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.StyledNotification;

// The system's big-text style with the message's expandable text.
public class AndroidTextNotification extends StyledNotification {

    public AndroidTextNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void setStyle(Notification.Builder builder, MessageV3 message) {
        // Skipped when the message has no style or styles are disabled, leaving the collapsed text
        // only.
        if (message.getNotificationStyle() == null || isStyleDisabled()) {
            return;
        }
        // The text is passed on without a check. A style parsed without the key gives an empty
        // string, and an unparsed style field gives null.
        builder.setStyle(new Notification.BigTextStyle().setBigContentTitle(message.getTitle())
                .bigText(message.getNotificationStyle().getExpandableText()));
    }
}

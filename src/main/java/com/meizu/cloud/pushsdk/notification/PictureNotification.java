/*
 * Shows the message's expandable picture as the big picture of the notification, with the message
 * content as its summary text. It fills the setStyle hook inherited through StyledNotification and
 * uses that class's loadBitmap and isStyleDisabled.
 */
package com.meizu.cloud.pushsdk.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.meizu.cloud.pushsdk.handler.MessageV3;

// The pure picture notification: the message's picture fills the expanded notification.
public class PictureNotification extends StyledNotification {

    public PictureNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void setStyle(Notification.Builder builder, MessageV3 message) {
        // If the message has no style or styles are disabled, the builder is left untouched and
        // the notification keeps its plain look.
        if (message.getNotificationStyle() == null || isStyleDisabled()) {
            return;
        }
        Bitmap picture = loadBitmap(message.getNotificationStyle().getExpandableImageUrl());
        // A failed or empty download gives null, and then no style is set at all rather than an
        // empty picture.
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(message.getContent()));
        }
    }
}

/*
 * Applies the system big-picture style, using the message title as the expanded title and the
 * downloaded expandable picture. It relies on StyledNotification's loadBitmap and isStyleDisabled.
 */
package com.meizu.cloud.pushsdk.notification.style;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.StyledNotification;

// The system's big-picture style with the message's expandable picture.
public class AndroidPicNotification extends StyledNotification {

    public AndroidPicNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void setStyle(Notification.Builder builder, MessageV3 message) {
        if (message.getNotificationStyle() == null || isStyleDisabled()) {
            return;
        }
        // loadBitmap blocks for up to 15 s to connect and 15 s to read. When it returns null, the
        // builder keeps its plain look.
        Bitmap picture = loadBitmap(message.getNotificationStyle().getExpandableImageUrl());
        if (picture != null) {
            // PictureNotification puts the content in the summary text; this class instead sets
            // the title as the big content title.
            builder.setStyle(new Notification.BigPictureStyle().setBigContentTitle(message.getTitle()).bigPicture(picture));
        }
    }
}

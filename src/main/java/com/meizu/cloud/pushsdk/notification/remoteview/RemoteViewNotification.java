/*
 * Base for notifications drawn with a custom RemoteViews layout. buildNotification fills a
 * collapsed view with title, content, current time and large icon, hides both the expandable image
 * and text views, and stores it as the notification's contentView. Subclasses reuse
 * setLargeIconView for their expanded views. The icon comes from the message's URL when one is
 * configured and loads, and from the app icon of the message's upload package otherwise.
 */
package com.meizu.cloud.pushsdk.notification.remoteview;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.StyledNotification;
import com.meizu.cloud.pushsdk.notification.resource.ResourceIds;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;

public class RemoteViewNotification extends StyledNotification {

    public RemoteViewNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void buildNotification(Notification notification, MessageV3 message) {
        // When building is unsupported the notification gets no custom contentView.
        if (MinSdkChecker.isSupportNotificationBuild()) {
            RemoteViews mRemoteView = new RemoteViews(mContext.getPackageName(), ResourceIds.getNotificationLayoutId(mContext));
            mRemoteView.setTextViewText(ResourceIds.getTitleViewId(mContext), message.getTitle());
            mRemoteView.setTextViewText(ResourceIds.getContentViewId(mContext), message.getContent());
            // The time view receives the current time in milliseconds through a method invoked by
            // name.
            mRemoteView.setLong(ResourceIds.getTimeViewId(mContext), XorStringCodec._se_v1("").intern(), System.currentTimeMillis());
            setLargeIconView(mRemoteView, message);
            // The collapsed view shares the layout used by the expanded image variant, so both
            // optional areas are hidden here.
            mRemoteView.setViewVisibility(ResourceIds.getExpandableImageViewId(mContext), View.GONE);
            mRemoteView.setViewVisibility(ResourceIds.getExpandableTextViewId(mContext), View.GONE);
            notification.contentView = mRemoteView;
        }
    }

    protected void setLargeIconView(RemoteViews remoteViews, MessageV3 message) {
        // A remote icon is tried only when the message has an icon setting, styling is not
        // disabled and the setting does not ask for the default icon.
        if (
                null != message.getAppIconSetting() && !isStyleDisabled()) {
            if (!message.getAppIconSetting().isDefaultLargeIcon()) {
                Bitmap bitmap = loadBitmap(message.getAppIconSetting().getLargeIconUrl());
                if (bitmap != null) {
                    remoteViews.setImageViewBitmap(ResourceIds.getLargeIconViewId(mContext), bitmap);
                    return;
                }
            }
        }
        // Reached when any condition above fails or the bitmap is null, so the icon view is set on
        // every path, here with whatever loadAppIcon returns for the upload package.
        remoteViews.setImageViewBitmap(ResourceIds.getLargeIconViewId(mContext), loadAppIcon(mContext,message.getUploadDataPackageName()));
    }
}

/*
 * Posts, removes and clears the SDK's notifications through the system NotificationManager.
 * showNotification builds a notification from an item and optional bitmaps, and repealNotifyById
 * later removes it by the same message id, so both methods cast the id to int in the same way.
 */
package com.vivo.push.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.model.InsideNotificationItem;

/** Shows and removes the SDK's notifications; a notification's id is its message id. */
public final class NotifyAdapterUtil {
    private NotifyAdapterUtil() {
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static boolean showNotification(Context context, InsideNotificationItem item, Bitmap icon, Bitmap picture) {
        NotificationManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        String channelId = XorStringCodec._se_v1("").intern();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later a notification needs a channel, so the channel is created
            // once, on first use, with the app's package name as its visible name and default
            // importance.
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Falls back to the system's default app icon when the app declares none, because the
        // system rejects a notification that has no small icon.
        int iconRes = context.getApplicationInfo().icon;
        builder.setSmallIcon(iconRes != 0 ? iconRes : android.R.drawable.sym_def_app_icon)
                .setContentTitle(item.getTitle())
                .setContentText(item.getContent())
                .setAutoCancel(true);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        }
        // The int cast keeps the low 32 bits of the id, so message id 5 is posted as notification
        // 5, and a second post with the same id replaces the first.
        manager.notify((int) item.getMsgId(), builder.build());
        return true;
    }

    public static boolean repealNotifyById(Context context, long j) {
        NotificationManager manager = getManager(context);
        if (manager == null) {
            return false;
        }
        // Cancels only when an active notification of this app has the id, so the result tells
        // whether anything was removed.
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == (int) j) {
                manager.cancel((int) j);
                return true;
            }
        }
        return false;
    }

    public static void cancelNotify(Context context) {
        NotificationManager manager = getManager(context);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}

/*
 * Turns a MessageV3 into a posted notification: show calls build, posts the result under an id
 * derived from the task id, and records that id for the message's package. build sets the title,
 * text, icon, alert defaults and click intent, then runs the hooks setLargeIcon, setStyle and both
 * buildNotification overloads, which are empty here so subclasses can override them.
 * buildClickIntent serves both the content intent and processMessage, so a tap and a direct call
 * open the same target.
 */
package com.meizu.cloud.pushsdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSetting;
import com.meizu.cloud.pushsdk.notification.resource.NotificationCache;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

// Builds a message's notification, posts it, and opens the message's target when it is clicked.
public abstract class BaseNotification {
    protected final Context mContext;
    protected final PushNotificationBuilder mBuilder;

    protected BaseNotification(Context context, PushNotificationBuilder builder) {
        this.mContext = context.getApplicationContext();
        this.mBuilder = builder;
    }

    // Fills in the style of the notification: big text, picture, large icon or its own views.
    protected void setStyle(Notification.Builder builder, MessageV3 message) {
    }

    protected void setLargeIcon(Notification.Builder builder, MessageV3 message) {
    }

    // Sets the notification's own views: the collapsed one, then the expanded one
    protected void buildNotification(Notification notification, MessageV3 message) {
    }

    protected void buildNotification(Notification notification, MessageV3 message, PendingIntent pendingIntent) {
    }

    protected Notification build(MessageV3 message) {
        Notification.Builder builder;
        // From Android O every notification needs a channel. One channel, whose id and name are
        // the app's package, is created on each build; creating an existing channel again does not
        // reset the settings the user chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = mContext.getPackageName();
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, channelId);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setSmallIcon(mBuilder != null ? mBuilder.getStatusBarIcon() : mContext.getApplicationInfo().icon);
        AdvanceSetting advanceSetting = message.getAdvanceSetting();
        // Only the alerts the message enables are turned on; for example, sound plus vibrate gives
        // DEFAULT_SOUND | DEFAULT_VIBRATE, and none gives 0. A clearable message auto-cancels when
        // tapped, otherwise it is ongoing. Without settings the notification just auto-cancels.
        if (advanceSetting != null) {
            int defaults = 0;
            if (advanceSetting.getNotifyType().isSound()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (advanceSetting.getNotifyType().isLights()) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            if (advanceSetting.getNotifyType().isVibrate()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
            builder.setAutoCancel(advanceSetting.isClearNotification());
            builder.setOngoing(!advanceSetting.isClearNotification());
        } else {
            builder.setAutoCancel(true);
        }
        Intent clickIntent = buildClickIntent(message);
        PendingIntent contentIntent = null;
        if (clickIntent != null) {
            // Android 12 and later require a mutability flag. With request code 0 and
            // FLAG_UPDATE_CURRENT, notifications whose click intents match share one
            // PendingIntent, and its extras take the latest values.
            contentIntent = PendingIntent.getActivity(mContext, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);
        }
        setLargeIcon(builder, message);
        setStyle(builder, message);
        // The hooks run in this order: large icon and style on the builder, then both
        // buildNotification overloads on the built Notification. The second overload also gets the
        // content intent, which is null when there is no click target.
        Notification notification = builder.build();
        buildNotification(notification, message);
        buildNotification(notification, message, contentIntent);
        return notification;
    }

    public void show(MessageV3 message) {
        Notification notification = build(message);
        // The same task id gives the same notify id, so a repeated message replaces its
        // notification. Without a task id, the current time cast to int is used, so each one is
        // new.
        int notifyId = TextUtils.isEmpty(message.getTaskId()) ? (int) System.currentTimeMillis() : message.getTaskId().hashCode();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);
        String packageName = TextUtils.isEmpty(message.getUploadDataPackageName()) ? mContext.getPackageName() : message.getUploadDataPackageName();
        MessageDbUtil.putNotifyId(mContext, packageName, message.getTaskId(), notifyId);
        NotificationCache.saveNotificationId(mContext, packageName, notifyId);
    }

    // A clicked message opens its target: an activity, a web page or the app itself.
    public void processMessage(MessageV3 message) {
        Intent intent = buildClickIntent(message);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    protected Intent buildClickIntent(MessageV3 message) {
        String packageName = mBuilder != null && !TextUtils.isEmpty(mBuilder.getClickPackageName())
                ? mBuilder.getClickPackageName() : mContext.getPackageName();
        switch (message.getClickType()) {
            case 1:
                if (!TextUtils.isEmpty(message.getActivity())) {
                    return new Intent().setClassName(packageName, message.getActivity());
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(message.getWebUrl())) {
                    return new Intent(Intent.ACTION_VIEW, Uri.parse(message.getWebUrl()));
                }
                break;
            default:
                break;
        }
        // Click type 1 opens the named activity in the click package and type 2 views the web URL.
        // Any other type, or a missing activity or URL, falls back to the package's launch intent;
        // when that is null, no content intent is set and processMessage does nothing.
        return mContext.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}

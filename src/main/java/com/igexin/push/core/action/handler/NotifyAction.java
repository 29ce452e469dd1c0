/*
 * Turns a parsed notify step into a system notification. parseAction builds a NotifyActionBean
 * from the step's JSON. executeAction posts the notification, records its id under the task id,
 * reports it as shown, and starts the step's next action if one is named. A main-thread check one
 * minute later sends a second feedback if the notification is no longer among the app's active
 * ones.
 */
package com.igexin.push.core.action.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.bean.NotifyActionBean;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.sdk.main.FeedbackImpl;

import org.json.JSONObject;

/** Shows a pushed message as a notification; feeds back that it was shown, and when it is gone unclicked. */
public final class NotifyAction implements PushMessageInterface {
    static final String TAG = "";
    // how long after showing it is checked whether the notification is still there
    static final long CHECK_DELAY_MILLIS = 60000L;

    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseActionBean baseActionBean) {
        // No checks are made here, so every notify step is reported ready.
        return ActionPrepareState.success;
    }

    @Override
    public final boolean executeAction(final PushTaskBean bean, BaseActionBean baseActionBean) {
        // Expects the bean that parseAction below built.
        NotifyActionBean notifyBean = (NotifyActionBean) baseActionBean;
        Context context = PushGlobals.appContext;
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the low 32 bits of the current time. For example, millis of 4294967297 (2^32 +
        // 1) give id 1. Two notifications posted within the same millisecond share an id, and the
        // second replaces the first.
        final int notificationId = (int) System.currentTimeMillis();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = XorStringCodec._se_v1("").intern();
            // Android 8.0 and later need a channel. Creating one that already exists leaves the
            // settings the user changed in place.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(notifyBean.title)
                .setContentText(notifyBean.content).setAutoCancel(true);
        manager.notify(notificationId, builder.build());
        PushGlobals.taskNotificationIds.put(bean.getTaskId(), notificationId);
        // This feedback is sent right after posting, before the delayed check runs.
        FeedbackImpl.getInstance().feedbackMessageAction(bean, baseActionBean.getActionId(), XorStringCodec._se_v1("").intern());

        // Posting to the main looper runs the check one minute later whichever thread
        // executeAction ran on. The runnable holds the manager, the id and the bean until it runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                try {
                    boolean isNotificationExisted = false;

                    // getActiveNotifications exists only from API 23. On older systems this call
                    // throws; the throwable is caught and logged, so no second feedback is sent.
                    StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
                    if (activeNotifications != null && activeNotifications.length > 0) {
                        for (StatusBarNotification notification : activeNotifications) {
                            if (notification.getId() == notificationId) {
                                isNotificationExisted = true;
                                break;
                            }
                        }
                    }

                    // Report only when the notification is no longer shown
                    if (!isNotificationExisted) {
                        // Sent whenever the notification has gone within the delay, whether it was
                        // dismissed or removed by a tap, since setAutoCancel clears it on tap.
                        FeedbackImpl.getInstance().feedbackMessageAction(bean, XorStringCodec._se_v1("").intern(),
                                XorStringCodec._se_v1("").intern());
                    }
                } catch (Throwable e) {
                    PushLogger.logException(e);
                }
            }
        }, CHECK_DELAY_MILLIS);

        // optString yields an empty string when the field is absent, so a next action runs only
        // when one was named. It starts at once and does not wait for the delayed check.
        if (!baseActionBean.getDoActionId().equals("")) {
            ActionFeedbackHelper.runAction(bean.getTaskId(), bean.getMessageId(), baseActionBean.getDoActionId());
        }
        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject originData) {
        try {
            NotifyActionBean notifyBean = new NotifyActionBean();
            notifyBean.setType(XorStringCodec._se_v1("").intern());
            // getString throws on a missing action id. The catch below then logs it and returns
            // null, while the other fields fall back to optString's empty string.
            notifyBean.setActionId(originData.getString(XorStringCodec._se_v1("").intern()));
            notifyBean.setDoActionId(originData.optString(XorStringCodec._se_v1("").intern()));
            notifyBean.title = originData.optString(XorStringCodec._se_v1("").intern());
            notifyBean.content = originData.optString(XorStringCodec._se_v1("").intern());
            return notifyBean;
        } catch (Throwable e) {
            PushLogger.logException(e);
        }
        return null;
    }
}

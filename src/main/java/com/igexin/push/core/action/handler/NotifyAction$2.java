/*
 * Runnable that checks whether a given notification is still among the active ones and sends a
 * feedback report through FeedbackImpl once it is gone. The NotifyAction instance supplies the
 * notification manager, notification id and task bean when it builds the runnable, and run only
 * reads them.
 */
package com.igexin.push.core.action.handler;

import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.common.base.log.Logger;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.sdk.main.FeedbackImpl;

final class NotifyAction$2 implements Runnable {
    final NotificationManager manager;
    final int notificationId;
    final PushTaskBean bean;
    final NotifyAction outer;

    NotifyAction$2(NotifyAction outer, NotificationManager manager, int notificationId, PushTaskBean bean) {
        this.outer = outer;
        this.manager = manager;
        this.notificationId = notificationId;
        this.bean = bean;
    }

    @Override
    public final void run() {
        try {
            boolean isNotificationExisted = false;

            // getActiveNotifications lists only this app's notifications, and the match below uses
            // the id alone, so any active notification with this id counts as still shown.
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
                String tag = NotifyAction.TAG;
                FeedbackImpl.getInstance().feedbackMessageAction(bean, XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed, so a failed check sends no report and nothing
            // reaches the calling thread.
            Logger.logException(e);
        }
    }
}

/*
 * Hands a clicked notification message to the callback of the given NotifySkipHandler, with that
 * handler's context. The callback is read when the task runs, and a null callback skips delivery.
 */
package com.vivo.push.command;

import com.vivo.push.model.UPSNotificationMessage;

/** Tells the host app that a notification was clicked. */
final class ClickCallbackTask implements Runnable {
    final NotifySkipHandler handler;
    final UPSNotificationMessage message;

    ClickCallbackTask(NotifySkipHandler notifySkipHandler, UPSNotificationMessage uPSNotificationMessage) {
        this.handler = notifySkipHandler;
        this.message = uPSNotificationMessage;
    }

    @Override
    public final void run() {
        if (this.handler.callback != null) {
            this.handler.callback.onNotificationMessageClicked(this.handler.context, this.message);
        }
    }
}

/*
 * Passes a pass-through message to the given UnvarnishedMessageHandler's callback, with that
 * handler's context. Both are read when the task runs, and a null callback drops the message.
 */
package com.vivo.push.command;

import com.vivo.push.model.UnvarnishedMessage;

/** Hands a pass-through message to the host app. */
final class UnvarnishedMessageTask implements Runnable {
    final UnvarnishedMessageHandler handler;
    final UnvarnishedMessage message;

    UnvarnishedMessageTask(UnvarnishedMessageHandler unvarnishedMessageHandler, UnvarnishedMessage unvarnishedMessage) {
        this.handler = unvarnishedMessageHandler;
        this.message = unvarnishedMessage;
    }

    @Override
    public final void run() {
        if (this.handler.callback != null) {
            this.handler.callback.onTransmissionMessage(this.handler.context, this.message);
        }
    }
}

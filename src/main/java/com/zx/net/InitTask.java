/*
 * Starts the shared SyncSession and, if the StatusNotifier is ready afterwards, notifies its
 * status; a session that is still not ready counts as an error. Errors reach the listener as a
 * JSON message with code 10000 and are reported only when a listener exists.
 */
package com.zx.net;

import apkmanager.stringen.v1.XorStringCodec;

import com.zx.module.base.Listener;

public class InitTask implements Runnable {
    public final StatusNotifier state;

    public InitTask(StatusNotifier session) {
        this.state = session;
    }

    @Override
    public void run() {
        try {
            SyncSession.SingletonHolder.INSTANCE.start();
            if (state.ready.get()) {
                StatusNotifier.notifyStatus(state);
                return;
            }
            throw new IllegalStateException(XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            Listener listener = state.listener;
            if (listener != null) {
                String errorJson = ErrorCodes.buildJson(10000, e.getMessage());
                String msgType = XorStringCodec._se_v1("").intern();
                listener.onMessage(msgType, errorJson);
                ErrorReporter.report(e, new StringBuilder().append(XorStringCodec._se_v1("").intern()));
            }
        }
    }
}

/*
 * Singleton entry point. Each public call wraps its work in a task and submits it to the
 * single-thread executor from ExecutorHolder, so tasks run one at a time in call order. The
 * session StatusNotifier is shared with those tasks.
 */
package com.zx.net;

import android.content.Context;

import com.zx.module.base.Listener;
import com.zx.sdk.api.Callback;
import com.zx.sdk.api.PermissionCallback;
import com.zx.sdk.api.ZXIDListener;

/** The public start: each call hands its task to the SDK's executor. */
public class Initializer {
    public static final Initializer instance = new Initializer();

    public final StatusNotifier session = new StatusNotifier();

    public static Initializer getInstance() {
        return instance;
    }

    public static ServiceHolder.Service getService() {
        return ServiceHolder.Holder.instance.service;
    }

    public final void submit(Runnable task) {
        ExecutorHolder.Holder.instance.executor.execute(task);
    }

    /** Reads the app key and channel, starts the session and sends the status to the listener. */
    public void init(Context context, Listener listener) {
        session.listener = listener;
        // compareAndSet lets only the first init queue ConfigInitTask; later calls just replace
        // the listener and queue another InitTask. Because the executor runs one task at a time,
        // config init finishes before that InitTask runs.
        if (session.running.compareAndSet(false, true)) {
            // ready is set before the config task runs, and ConfigInitTask clears it if
            // initialization fails.
            session.ready.set(true);
            submit(new ConfigInitTask(session, context.getApplicationContext()));
        }
        submit(new InitTask(session));
    }

    public void authorize(PermissionCallback callback) {
        submit(new AuthorizeTask(this, callback));
    }

    public void getZXID(String key, ZXIDListener listener) {
        submit(new IdFetchTask(this, key, listener));
    }

    public void getSdkId(Context context, Callback callback) {
        submit(new IdCallbackTask(this, context, callback));
    }

    public void reset() {
        submit(new ResetTask(this));
    }
}

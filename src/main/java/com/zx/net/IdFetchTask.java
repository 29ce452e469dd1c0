/*
 * Forwards an ID request, with its key and listener, to the service returned by
 * Initializer.getService; any failure goes to the listener as code 10000 when a listener exists,
 * and always to ErrorReporter.
 */
package com.zx.net;

import apkmanager.stringen.v1.XorStringCodec;

import com.zx.sdk.api.ZXIDListener;

public class IdFetchTask implements Runnable {
    public final String key;
    public final ZXIDListener listener;

    public IdFetchTask(Initializer initializer, String key, ZXIDListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Initializer.getService().fetchId(key, listener);
        } catch (Throwable e) {
            if (listener != null) {
                listener.onFailed(10000, e.getMessage());
            }
            ErrorReporter.report(e, LogBuilder.build(XorStringCodec._se_v1("").intern()));
        }
    }
}

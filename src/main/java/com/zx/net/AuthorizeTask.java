/*
 * Marks the shared service as version 1, starts it with the app context, then calls onAuthorized
 * on the callback. A failed start is only logged, so the callback still runs. Any other throwable
 * skips the callback and is reported instead.
 */
package com.zx.net;

import apkmanager.stringen.v1.Hd0037a65;

import com.zx.sdk.api.PermissionCallback;

public class AuthorizeTask implements Runnable {
    public final PermissionCallback callback;

    public AuthorizeTask(Initializer owner, PermissionCallback pc) {
        callback = pc;
    }

    @Override
    public void run() {
        try {
            ServiceHolder.Holder.instance.service.setVersion(1);
            Logger4.debug(Hd0037a65._se_v1("").intern());
            try {
                Initializer.getService().start(Config.appContext);
            } catch (Exception e) {
                Logger4.error(e.getMessage());
            }
            callback.onAuthorized();
        } catch (Throwable e) {
            ErrorReporter.report(e, LogBuilder.start(Hd0037a65._se_v1("").intern()));
        }
    }
}

/*
 * Handles a push click command by logging the app's package name at debug level and then clearing
 * the client's stored push state.
 */
package com.vivo.push.d;

import apkmanager.stringen.v1.XorStringCodec;

public final class g extends com.vivo.push.command.PushClickTask {
    public g(com.vivo.push.PushCommand command) {
        super(command);
    }

    @Override
    protected final void onExecute(com.vivo.push.PushCommand command) {
        String message = new StringBuilder(XorStringCodec._se_v1("")
                .intern()).append(context.getPackageName()).toString();
        com.vivo.push.util.LogUtil.debug(XorStringCodec._se_v1("")
                .intern(), message);
        // Clearing happens after the log call, so the log shows which package lost its state.
        com.vivo.push.cache.ClientConfigManagerImpl.getInstance(context).clearPush();
    }
}

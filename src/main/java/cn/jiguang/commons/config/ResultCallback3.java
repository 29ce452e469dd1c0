/*
 * Once a config result arrives, logs a debug line, has ErrorReporter refresh its enabled state,
 * and sends a message through SessionConfig with a null bundle.
 */
package cn.jiguang.commons.config;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

final class ResultCallback3 implements ResultCallback {
    final ActionHandler2 owner;

    ResultCallback3(ActionHandler2 actionHandler) {
        this.owner = actionHandler;
    }

    @Override
    public final void onResult(Object obj) {
        ConfigResult configResult = (ConfigResult) obj;
        Logger3.logDebug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        ErrorReporter.getInstance().refreshEnabled();
        SessionConfig.sendBundleMessage((Bundle) null, XorStringCodec.xorTransform("").intern());
    }
}

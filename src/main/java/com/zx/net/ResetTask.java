/*
 * Sets Config.sampleRate to zero and the shared service version to 0, reporting any throwable
 * instead of letting it propagate out of run.
 */
package com.zx.net;

import apkmanager.stringen.v1.Hd0037a65;

public class ResetTask implements Runnable {
    public ResetTask(Initializer owner) {

    }

    @Override
    public void run() {
        try {
            Config.sampleRate = 0;
            ServiceHolder.Holder.instance.service.setVersion(0);
        } catch (Throwable e) {
            ErrorReporter.report(e, LogBuilder.start(Hd0037a65._se_v1("").intern()));
        }
    }
}

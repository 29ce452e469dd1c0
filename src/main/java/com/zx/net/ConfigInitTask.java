/*
 * Runs Config.initialize on the executor. Any Throwable is reported through ErrorReporter and
 * clears the owner's ready flag.
 */
package com.zx.net;

import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

public class ConfigInitTask implements Runnable {
    public final StatusNotifier owner;
    public final Context context;

    public ConfigInitTask(StatusNotifier sn, Context ct) {
        owner = sn;
        context = ct;
    }

    @Override
    public void run() {
        try {
            Config.initialize(context);
        } catch (Throwable e) {
            ErrorReporter.report(e, LogBuilder.start(Hd0037a65._se_v1("").intern()));
            owner.ready.set(false);
        }
    }
}

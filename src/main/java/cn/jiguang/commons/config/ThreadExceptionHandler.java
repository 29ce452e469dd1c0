/*
 * Logs any exception that escapes a pool thread, together with that thread's name. Tasks run
 * through execute reach this handler, but tasks run through schedule do not, because their
 * exceptions stay in the returned future.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    final NamedThreadFactory factory;

    ThreadExceptionHandler(NamedThreadFactory factory) {
        this.factory = factory;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        final String threadName = XorStringCodec._se_v1("").intern() + thread.getName();
        Logger3.error(XorStringCodec._se_v1("").intern(), threadName, throwable);
    }
}

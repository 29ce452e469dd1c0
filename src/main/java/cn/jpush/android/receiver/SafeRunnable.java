/*
 * Base class for tasks that report their crashes. Subclasses put their work in execute, and run
 * installs an uncaught-exception handler on the calling thread around it. The handler, built per
 * instance in either constructor, reports the throwable through JCoreManager.onEvent with code 93
 * and logs an error naming the tag and the thread's name and id.
 */
package cn.jpush.android.receiver;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.helper.Logger;

public abstract class SafeRunnable implements Runnable {
    /**
     * Read when the handler fires, so it can be set after construction; the no-argument
     * constructor leaves it null, which appears as "null" in the message.
     */
    protected String tag;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    protected SafeRunnable() {
        this.exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                JCoreManager.onEvent(null, XorStringCodec._se_v1("").intern(), 93, null, null, t, e);
                final String msg = XorStringCodec._se_v1("").intern() + SafeRunnable.this.tag + XorStringCodec._se_v1("").intern() + (t != null ? t.getName() : "") + XorStringCodec._se_v1("").intern() + (t != null ? t.getId() : "") + XorStringCodec._se_v1("").intern() + e;
                Logger.e(XorStringCodec._se_v1("").intern(), msg);
            }
        };
    }

    protected SafeRunnable(String tag) {
        this.tag = tag;
        this.exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                JCoreManager.onEvent(null, XorStringCodec._se_v1("").intern(), 93, null, null, t, e);
                final String msg = XorStringCodec._se_v1("").intern() + SafeRunnable.this.tag + XorStringCodec._se_v1("").intern() + (t != null ? t.getName() : "") + XorStringCodec._se_v1("").intern() + (t != null ? t.getId() : "") + XorStringCodec._se_v1("").intern() + e;
                Logger.e(XorStringCodec._se_v1("").intern(), msg);
            }
        };
    }

    public abstract void execute();

    @Override
    public void run() {
        // The handler applies to the whole thread, not only to this task.
        Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);
        execute();
        // Reached only when execute returns normally; if it throws, the handler stays installed,
        // so an exception that escapes the thread reaches it. Setting null hands uncaught
        // exceptions back to the thread group.
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }
}

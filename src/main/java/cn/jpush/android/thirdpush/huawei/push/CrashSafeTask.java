/*
 * Runs a subclass's execute on the current thread with an uncaught-exception handler. The handler
 * reports the thread and the error to JThirdPlatFormInterface.onEvent and logs them with the tag
 * field. It is installed before execute and cleared right after execute returns normally. If
 * execute throws, the clearing line is skipped and the exception leaves run with the handler still
 * set.
 */
package cn.jpush.android.thirdpush.huawei.push;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.helper.Logger;

/**
 * Thread Task and catch task exception
 */
public abstract class CrashSafeTask implements Runnable {

    protected String tag;

    protected CrashSafeTask() {

    }

    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            JThirdPlatFormInterface.onEvent(thread, ex);

            Logger.e("", new StringBuilder(Hd0037a65._se_v1("").intern()).append(tag).append(Hd0037a65._se_v1("").intern())
                    .append(thread != null ? thread.getName() : "").append(Hd0037a65._se_v1("").intern()).append(thread != null ? thread.getId() : "").append("").append(ex).toString());
        }
    };

    @Override
    public void run() {
        Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);
        execute();
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    public abstract void execute();
}

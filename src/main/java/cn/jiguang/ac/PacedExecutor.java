/*
 * Runs Callable tasks on a fixed-size pool while spacing their start times at least interval
 * milliseconds apart. A task whose slot has already passed goes straight to the pool. Later ones
 * are posted as message 233 to a Handler on its own HandlerThread and handed to the pool when due.
 * The first non-null value given to setResult is stored, releases awaitResult, notifies the
 * listener and shuts the pool and looper down. When the pool has no other work and no delayed
 * message waits, afterExecute marks the runner idle and releases waiters, so awaitResult returns
 * the result, possibly null, instead of blocking.
 */
package cn.jiguang.ac;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PacedExecutor {
    /**
     * True before any submit and again once the pool drains with nothing delayed; while true,
     * awaitResult returns null without waiting.
     */
    private final AtomicBoolean idle = new AtomicBoolean(true);
    private final Handler handler;
    private final ThreadPoolExecutor executor;
    private final int interval;
    private final cn.jiguang.ac.ResultListener<Object> listener;
    /**
     * Uptime of the latest reserved start slot; read and advanced only in nextStartTime under the
     * object lock.
     */
    private volatile long lastStart = 0;
    private Object result;
    /**
     * Released either by a first result or by the pool going idle; awaitResult swaps in a fresh
     * latch after a release so later waits can block again.
     */
    private CountDownLatch resultLatch = new CountDownLatch(1);

    /**
     * taskCount is both core and maximum pool size, so it must be at least 1 or ThreadPoolExecutor
     * throws.
     */
    public PacedExecutor(int taskCount, int interval, cn.jiguang.ac.ResultListener<Object> callback, String threadNamePrefix) {

        this.interval = interval;
        this.listener = callback;
        // With an unbounded queue, at most taskCount tasks run at once and the rest wait in the
        // queue.
        executor = new ThreadPoolExecutor(taskCount, taskCount, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new cn.jiguang.av.NamedThreadFactory(threadNamePrefix)) {

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                try {
                    // The thread finishing this task is still counted as active, so a count above
                    // 1 means other tasks may yet produce a result.
                    if (getActiveCount() > 1 || !getQueue().isEmpty()) {
                        return;
                    }
                    // A delayed task still held by the handler will run later, so the runner is
                    // not idle yet.
                    if (PacedExecutor.this.handler.hasMessages(233)) {
                        return;
                    }
                } catch (Throwable e) {
                    //ignor
                }
                try {
                    PacedExecutor.this.idle.set(true);
                    PacedExecutor.this.resultLatch.countDown();
                } catch (Throwable ex) {
                    //ignor
                }

            }
        };
        // Built after the pool because DelayHandler needs it; afterExecute reads this field only
        // once a task has run, which happens after construction.
        handler = new DelayHandler(executor);
    }

    // returns -1 when the task may run now, else the uptime at which it is due
    private synchronized long nextStartTime(long min) {
        // Example with min 500: lastStart 1000 and now 1200 give target 1500, which is reserved
        // and returned. Now 1600 instead gives -1 and lastStart 1600. Reserving the slot even when
        // returning it puts each later task 500 ms after the previous one.
        long target = lastStart + min;
        long now = SystemClock.uptimeMillis();
        if (target < now) {
            lastStart = now;
            return -1;
        } else {
            lastStart = target;
            return target;
        }
    }

    private static Looper newLooper() {
        HandlerThread handlerThread = new HandlerThread(XorStringCodec._se_v1("").intern()) {
            @Override
            public void run() {
                try {
                    super.run();
                } catch (Throwable e) {
                    // ignore
                }
            }
        };
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // If the thread yields no looper, delayed tasks are handled on the main thread instead.
        return looper == null ? Looper.getMainLooper() : looper;
    }

    /**
     * A timeout of -1 waits without limit. An interrupt ends the wait early, and the current
     * result, possibly null, is returned.
     */
    public synchronized Object awaitResult(long timeout) {
        if (hasResult()) {
            return result;
        }
        if (idle.get()) {
            return null;
        }
        try {
            if (timeout != -1) {
                resultLatch.await(timeout, TimeUnit.MILLISECONDS);
            } else {
                resultLatch.await();
            }

        } catch (InterruptedException ignored) {
        }
        // A released latch cannot block again, so a new one replaces it; setResult and
        // afterExecute count down whichever latch is current.
        if (resultLatch.getCount() == 0) {
            resultLatch = new CountDownLatch(1);
        }
        return result;
    }

    public void setResult(Object newResult) {
        // Only the first non-null result is kept; null is ignored and the runner keeps going.
        if (hasResult()) {
            return;
        }
        if (newResult != null) {
            result = newResult;
            resultLatch.countDown();
            if (listener != null) {
                listener.onResult(newResult);
            }
            // shutdown(true) interrupts tasks still running, drops queued ones and quits the
            // handler looper, so no further result is produced.
            shutdown(true);
            cn.jiguang.x.f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }

    public void submit(Callable<?> task) {
        try {
            // Every submission reserves the next start slot, even one that runs at once.
            long delay = nextStartTime(interval);
            if (delay < 0) {
                executor.submit(task);
            } else {
                Message msg = Message.obtain();
                msg.what = 233;
                msg.obj = task;
                handler.sendMessageAtTime(msg, delay);
            }
            // Marked busy after scheduling so awaitResult will wait; if scheduling throws, the
            // task is dropped and the flag is left as it was.
            idle.set(false);
        } catch (Throwable e) {
            //ingore
        }
    }

    public void shutdown(boolean immediate) {
        // Delayed tasks are removed first, so the handler hands none to the pool after shutdown.
        handler.removeMessages(233);
        if (!executor.isShutdown()) {
            if (immediate) {
                executor.shutdownNow();
            } else {
                executor.shutdown();
            }
        }
        try {
            // Ends the handler thread; if the main looper was used as a fallback, quit throws and
            // the exception is ignored.
            handler.getLooper().quit();
        } catch (Throwable e) {
            //ignore
        }
        cn.jiguang.x.f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
    }

    public boolean hasResult() {
        return result != null;
    }

    /**
     * Drops queued and delayed tasks but lets running ones finish and leaves the pool open for new
     * submits.
     */
    public void cancelPending() {
        try {
            ThreadPoolExecutor executorNow = executor;
            if (executorNow != null) {
                executorNow.getQueue().clear();
                handler.removeMessages(233);
            }
        } catch (Throwable e) {
            Log.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e);
        }
    }

    /**
     * Hands a due task to the pool; a task that comes due after shutdown is only logged.
     */
    static class DelayHandler extends Handler {
        private final ExecutorService executor;

        DelayHandler(ExecutorService executor) {
            super(PacedExecutor.newLooper());
            this.executor = executor;
        }

        @Override
        public void handleMessage(Message msg) {
            String tag = XorStringCodec._se_v1("").intern();
            try {
                if (!executor.isShutdown()) {
                    executor.submit((Callable<?>) msg.obj);
                } else {
                    cn.jiguang.x.f.i(tag, XorStringCodec._se_v1("").intern());
                }
            } catch (Throwable t) {
                cn.jiguang.x.f.l(tag, XorStringCodec._se_v1("").intern() + t);
            }
        }
    }
}

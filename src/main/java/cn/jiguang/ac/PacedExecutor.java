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
    private final AtomicBoolean d = new AtomicBoolean(true);
    private final Handler c;
    private final ThreadPoolExecutor b;
    private final int a;
    private final cn.jiguang.ac.ResultListener<Object> e;
    private volatile long f_3 = 0;
    private Object g;
    private CountDownLatch h = new CountDownLatch(1);

    public PacedExecutor(int taskCount, int interval, cn.jiguang.ac.ResultListener<Object> callback, String threadNamePrefix) {

        this.a = interval;
        this.e = callback;
        b = new ThreadPoolExecutor(taskCount, taskCount, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new cn.jiguang.av.c(threadNamePrefix)) {

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                try {
                    if (getActiveCount() > 1 || !getQueue().isEmpty()) {
                        return;
                    }
                    if (PacedExecutor.this.c.hasMessages(233)) {
                        return;
                    }
                } catch (Throwable e) {
                    //ignor
                }
                try {
                    PacedExecutor.this.d.set(true);
                    PacedExecutor.this.h.countDown();
                } catch (Throwable ex) {
                    //ignor
                }

            }
        };
        c = new a(b);
    }

    // returns -1 when the task may run now, else the uptime at which it is due
    private synchronized long b(long min) {
        long target = f_3 + min;
        long now = SystemClock.uptimeMillis();
        if (target < now) {
            f_3 = now;
            return -1;
        } else {
            f_3 = target;
            return target;
        }
    }

    private static Looper d() {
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
        return looper == null ? Looper.getMainLooper() : looper;
    }

    public synchronized Object a(long timeout) {
        if (a()) {
            return g;
        }
        if (d.get()) {
            return null;
        }
        try {
            if (timeout != -1) {
                h.await(timeout, TimeUnit.MILLISECONDS);
            } else {
                h.await();
            }

        } catch (InterruptedException ignored) {
        }
        if (h.getCount() == 0) {
            h = new CountDownLatch(1);
        }
        return g;
    }

    public void a(Object newResult) {
        if (a()) {
            return;
        }
        if (newResult != null) {
            g = newResult;
            h.countDown();
            if (e != null) {
                e.onResult(newResult);
            }
            a(true);
            cn.jiguang.x.f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }

    public void a(Callable<?> task) {
        try {
            long delay = b(a);
            if (delay < 0) {
                b.submit(task);
            } else {
                Message msg = Message.obtain();
                msg.what = 233;
                msg.obj = task;
                c.sendMessageAtTime(msg, delay);
            }
            d.set(false);
        } catch (Throwable e) {
            //ingore
        }
    }

    public void a(boolean immediate) {
        c.removeMessages(233);
        if (!b.isShutdown()) {
            if (immediate) {
                b.shutdownNow();
            } else {
                b.shutdown();
            }
        }
        try {
            c.getLooper().quit();
        } catch (Throwable e) {
            //ignore
        }
        cn.jiguang.x.f.c(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
    }

    public boolean a() {
        return g != null;
    }

    public void b() {
        try {
            ThreadPoolExecutor executorNow = b;
            if (executorNow != null) {
                executorNow.getQueue().clear();
                c.removeMessages(233);
            }
        } catch (Throwable e) {
            Log.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e);
        }
    }

    static class a extends Handler {
        private final ExecutorService a;

        a(ExecutorService executor) {
            super(PacedExecutor.d());
            this.a = executor;
        }

        @Override
        public void handleMessage(Message msg) {
            String tag = XorStringCodec._se_v1("").intern();
            try {
                if (!a.isShutdown()) {
                    a.submit((Callable<?>) msg.obj);
                } else {
                    cn.jiguang.x.f.i(tag, XorStringCodec._se_v1("").intern());
                }
            } catch (Throwable t) {
                cn.jiguang.x.f.l(tag, XorStringCodec._se_v1("").intern() + t);
            }
        }
    }
}

package cn.jiguang.probe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Runs up to maxParallel attempts at a time, starting them at least intervalMs apart, until one of
// them sets a result; awaitResult waits for that first result (or times out).
public class ThrottledTaskRunner {
    private final ExecutorService pool;
    private final long intervalMs;
    private final String name;
    private final List<Future<?>> futures = new ArrayList<>();
    private final Object lock = new Object();
    private Object result;
    private Throwable error;
    private long lastStart;

    public ThrottledTaskRunner(int maxParallel, long intervalMs, Object unused, String name) {
        this.intervalMs = intervalMs;
        this.name = name;
        this.pool = new ThreadPoolExecutor(maxParallel, maxParallel, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) pool).allowCoreThreadTimeOut(true);
    }

    public void submit(final Callable<?> task) {
        synchronized (lock) {
            if (result != null) return;
            long now = System.currentTimeMillis();
            long wait = lastStart + intervalMs - now;
            if (lastStart > 0 && wait > 0) {
                try {
                    lock.wait(wait);
                } catch (InterruptedException ignored) {
                }
                if (result != null) return;
            }
            lastStart = System.currentTimeMillis();
            futures.add(pool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Object r = task.call();
                        if (r != null) setResult(r);
                    } catch (Throwable e) {
                        setError(e);
                    }
                }
            }));
        }
    }

    public boolean hasResult() {
        synchronized (lock) {
            return result != null;
        }
    }

    public void setResult(Object r) {
        synchronized (lock) {
            if (result == null && r != null) {
                result = r;
                lock.notifyAll();
            }
        }
    }

    public void setError(Throwable e) {
        synchronized (lock) {
            error = e;
        }
    }

    public Throwable getError() {
        synchronized (lock) {
            return error;
        }
    }

    // Waits for the first result, or until every started attempt has ended, or the timeout.
    public Object awaitResult(long timeoutMs) {
        long until = System.currentTimeMillis() + timeoutMs;
        synchronized (lock) {
            while (result == null) {
                boolean running = false;
                for (Future<?> f : futures) {
                    if (!f.isDone()) {
                        running = true;
                        break;
                    }
                }
                long left = until - System.currentTimeMillis();
                if (!running || left <= 0) break;
                try {
                    lock.wait(Math.min(left, 50));
                } catch (InterruptedException e) {
                    break;
                }
            }
            return result;
        }
    }

    public void cancelPending() {
        synchronized (lock) {
            for (Future<?> f : futures) f.cancel(true);
            futures.clear();
            result = null;
            error = null;
        }
    }

    public void shutdown(boolean now) {
        if (now) pool.shutdownNow();
        else pool.shutdown();
    }
}

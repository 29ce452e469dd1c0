package cn.jiguang.probe;

import java.util.concurrent.Callable;

import cn.jiguang.ac.PacedExecutor;

// The named face of ac/PacedExecutor: runs attempts on a small pool, starting them at least intervalMs apart,
// until one of them sets a result; awaitResult waits for that first result.
public class ThrottledTaskRunner {
    private final PacedExecutor runner;
    private volatile Throwable error;

    public ThrottledTaskRunner(int maxParallel, int intervalMs, cn.jiguang.ac.ResultListener<Object> callback, String name) {
        this.runner = new PacedExecutor(maxParallel, intervalMs, callback, name);
    }

    public void submit(Callable<?> task) {
        runner.submit(task);
    }

    public boolean hasResult() {
        return runner.hasResult();
    }

    public void setResult(Object result) {
        runner.setResult(result);
    }

    public void setError(Throwable e) {
        error = e;
    }

    public Throwable getError() {
        return error;
    }

    public Object awaitResult(long timeoutMs) {
        return runner.awaitResult(timeoutMs);
    }

    public void cancelPending() {
        runner.cancelPending();
    }

    public void shutdown(boolean now) {
        runner.shutdown(now);
    }
}

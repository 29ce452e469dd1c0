/*
 * A real ClockSource: wall-clock milliseconds, with tasks posted to the main thread's Looper
 * through a Handler.
 */
package cn.jiguang.anr;

import android.os.Handler;
import android.os.Looper;

final class DefaultClock implements ClockSource {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void post(Runnable task) {
        mainHandler.post(task);
    }
}

package cn.jiguang.commons.config;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * When a refresh is due (checkInterval) and how a repeated one backs off (scheduleRetry): the first
 * attempt after a success runs at once, each further one waits twice as long (1 s, 2 s, ... up to
 * the refresh interval). A success (onRefreshSuccess / resetCount) starts over.
 */
final class RetryThrottle {
    private static final ConcurrentHashMap<String, AtomicInteger> attempts = new ConcurrentHashMap<>();

    static boolean checkInterval(String tag, long lastTime, long interval) {
        return Math.abs(System.currentTimeMillis() - lastTime) >= interval;
    }

    static boolean scheduleRetry(String tag, long lastTime, long interval, Runnable task) {
        AtomicInteger count = attempts.get(tag);
        if (count == null) {
            attempts.putIfAbsent(tag, new AtomicInteger());
            count = attempts.get(tag);
        }
        int n = count.getAndIncrement();
        if (n == 0) {
            return false;
        }
        long delay = Math.min(1000L << Math.min(n - 1, 20), Math.max(interval, 1000L));
        return ThreadPoolManager.getInstance().schedule(task, delay) != null;
    }

    static void onRefreshSuccess(String tag) {
        resetCount(tag);
    }

    static void resetCount(String tag) {
        attempts.remove(tag);
    }
}

/*
 * Hands out increasing sequence numbers from one atomic counter, starting just above the current
 * milliseconds modulo 100000, plus wall-clock time.
 */
package cn.jpush.android.helper;

import java.util.concurrent.atomic.AtomicLong;

// Request ids and sequence numbers.
public class TimeHelper {
    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 100000L);

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long nextSequence() {
        return sequence.incrementAndGet();
    }
}

package cn.jpush.android.receiver;

import java.util.concurrent.atomic.AtomicInteger;

// Request codes for pending intents, distinct within the process.
public class RequestCodes {
    private static final AtomicInteger next = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    public static int nextRequestCode() {
        return next.incrementAndGet();
    }
}

package cn.jiguang.anr;

// Time and the main thread, as the watchdog sees them.
interface ClockSource {
    long now();

    void post(Runnable task);
}

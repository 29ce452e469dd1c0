package cn.jiguang.commons.config;

/** What a watchdog tells its listener: each tick, an error text, start and stop. */
interface TimerEvents {
    void onTimeout();

    void onMessage(String message);

    void onStart();

    void onStop();
}

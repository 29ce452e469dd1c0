package com.igexin.push.f.schedule;

/** A periodic check: run once it is due (isExpired), told when it last ran. */
public interface ScheduledTask {
    void setLastRunTime(long time);

    void run();

    boolean isExpired();
}

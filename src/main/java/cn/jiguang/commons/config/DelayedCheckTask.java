/*
 * A Runnable that, when run, passes its Watchdog to Watchdog.performCheck.
 */
package cn.jiguang.commons.config;

final class DelayedCheckTask implements Runnable {
    final Watchdog owner;

    DelayedCheckTask(Watchdog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Watchdog.performCheck(owner);
    }
}

package cn.jiguang.commons.config;

/** Rescheduled delivery while a forced refresh is asked for: requests a location again, then delivers. */
final class DeliverRunnable implements Runnable {
    private final LocationProvider provider;

    DeliverRunnable(LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        LocationProvider.runLocationRequest(provider);
    }
}

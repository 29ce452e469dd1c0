package cn.jiguang.commons.config;

/** Runs one location request of the provider on the pool. */
final class StartLocationRunnable implements Runnable {
    private final LocationProvider provider;

    StartLocationRunnable(LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        LocationProvider.runLocationRequest(provider);
    }
}

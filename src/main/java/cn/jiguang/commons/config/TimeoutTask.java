package cn.jiguang.commons.config;

/** When a fetch runs out of time: hands over the best fix had so far and stops listening. */
final class TimeoutTask implements Runnable {
    private final LocationFetcher fetcher;
    private final LocationCallback callback;

    TimeoutTask(LocationFetcher fetcher, LocationCallback callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            LocationFetcher.deliverBestLocation(fetcher, callback);
        } finally {
            fetcher.stopListening();
        }
    }
}

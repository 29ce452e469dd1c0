package cn.jiguang.commons.config;

/** Starts one fetch on the fetcher's thread and passes its outcome to the caller's callback. */
final class RequestTask implements Runnable, LocationCallback {
    private final LocationFetcher fetcher;
    private final UploadCallback callback;
    private final ConfigStore config;

    RequestTask(LocationFetcher fetcher, UploadCallback callback, ConfigStore config) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.config = config;
    }

    @Override
    public final void run() {
        LocationFetcher.startLocating(fetcher, config, this);
    }

    @Override
    public final void onLocation(String location) {
        callback.onUploadSuccess(location);
    }

    @Override
    public final void onFailure(String reason) {
        callback.onUploadFailure(reason);
    }
}

package cn.jiguang.commons.config;

/** Receives the outcome of LocationFetcher.requestLocation. */
public interface UploadCallback {
    void onUploadSuccess(String location);

    void onUploadFailure(String reason);
}

package cn.jiguang.commons.config;

/** Receives the value that a cache load delivers. */
public interface ResultCallback<T> {
    void onResult(T result);
}

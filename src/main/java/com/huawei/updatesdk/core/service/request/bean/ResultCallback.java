package com.huawei.updatesdk.core.service.request.bean;

/**
 * Told the result of a server request: on the worker thread, then on the main thread.
 */
public interface ResultCallback {
    void onBackgroundResult(RequestParams request, Component response);

    void onResult(RequestParams request, Component response);
}

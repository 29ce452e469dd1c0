/*
 * Holds everything one request to one server address needs and builds the task that performs it.
 * createTask picks the POST task when a parameter store is present and the GET task otherwise,
 * passing both the same fields. The result is a Callable returning a GrsResponse, so it can be
 * submitted to an executor and its result read through a Future. The index and callback are
 * carried along unchanged into whichever task is built.
 */
package com.huawei.hms.framework.network.grs.cache;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.g.GrsResponse;
import com.huawei.hms.framework.network.grs.storage.KeyValueStore;

import java.util.concurrent.Callable;

/**
 * One address request to one server URL; g() gives the task that makes it: a POST of the
 * stored service list when a store is given, else a GET.
 */
public class BaseRequest {
    private final String url;
    private final int index;
    private final RequestCallback callback;
    private final Context context;
    private final String appName;
    private final GrsBaseInfo grsBaseInfo;
    private final KeyValueStore params;
    protected GrsResponse response;

    public BaseRequest(String url, int index, RequestCallback callback, Context context, String appName,
            GrsBaseInfo grsBaseInfo, KeyValueStore params) {
        this.url = url;
        this.index = index;
        this.callback = callback;
        this.context = context;
        this.appName = appName;
        this.grsBaseInfo = grsBaseInfo;
        this.params = params;
    }

    /**
     * Builds a new task on every call, so the same request description can be run more than once.
     * Only the presence of the store decides between the two task types.
     */
    public Callable<GrsResponse> createTask() {
        if (params != null) {
            return new PostRequestTask(url, index, callback, context, appName, grsBaseInfo, params);
        }
        return new GetRequestTask(url, index, callback, context, appName, grsBaseInfo);
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public Context getContext() {
        return context;
    }

    public String getAppName() {
        return appName;
    }

    public KeyValueStore getParams() {
        return params;
    }
}

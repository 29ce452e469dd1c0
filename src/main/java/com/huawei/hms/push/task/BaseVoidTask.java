package com.huawei.hms.push.task;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.task.PushClient;
import com.huawei.hms.common.internal.ResponseErrorCode;

/**
 * A call to the push service without a result value: its API name, URI and request, and what to
 * do with the answer.
 */
public abstract class BaseVoidTask {
    private final String apiName;
    private final String uri;
    private final String request;

    public BaseVoidTask(String apiName, String uri, String request) {
        this.apiName = apiName;
        this.uri = uri;
        this.request = request;
    }

    public abstract void doExecute(PushClient client, ResponseErrorCode errorCode, String response,
            TaskCompletionSource<Void> taskCompletionSource);

    public abstract int getApiLevel();

    public abstract int getMinApkVersion();

    public String getApiName() {
        return apiName;
    }

    public String getUri() {
        return uri;
    }

    public String getRequest() {
        return request;
    }
}

package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

/**
 * A call to the push service that failed with a status.
 */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}

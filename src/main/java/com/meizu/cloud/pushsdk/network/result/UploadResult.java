/*
 * Holds either a result or an ErrorDetail, created only through success and failure. isSuccess
 * looks only at the error, so success(null) still counts as a success with a null result.
 */
package com.meizu.cloud.pushsdk.network.result;

import com.meizu.cloud.pushsdk.network.error.ErrorDetail;

// A request's outcome: the result on success, else what went wrong.
public class UploadResult<T> {
    private final T result;
    private final ErrorDetail error;

    private UploadResult(T result, ErrorDetail error) {
        this.result = result;
        this.error = error;
    }

    public static <T> UploadResult<T> success(T result) {
        return new UploadResult<>(result, null);
    }

    public static <T> UploadResult<T> failure(ErrorDetail error) {
        return new UploadResult<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ErrorDetail getError() {
        return error;
    }
}

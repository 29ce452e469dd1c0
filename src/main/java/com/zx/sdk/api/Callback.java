/*
 * Reports an id string on success, or a numeric code and a message on failure.
 */
package com.zx.sdk.api;

public interface Callback {
    void onSuccess(String id);

    void onFailed(int code, String message);
}

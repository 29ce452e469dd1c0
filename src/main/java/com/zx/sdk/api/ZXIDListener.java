/*
 * Receives a parsed ZXID on success, or an error code and a message on failure.
 * ServiceHolder.Service.fetchId calls it.
 */
package com.zx.sdk.api;

public interface ZXIDListener {
    void onSuccess(ZXID zxid);

    void onFailed(int code, String message);
}

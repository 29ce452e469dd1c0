/*
 * A listener with a single method, onAuthorized, that takes no arguments.
 */
package com.zx.sdk.api;

public interface PermissionCallback {
    void onAuthorized();
}

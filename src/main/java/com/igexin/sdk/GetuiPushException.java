package com.igexin.sdk;

/** Thrown when the host app's setup (manifest, meta-data, permissions) is incomplete. */
public class GetuiPushException extends Exception {
    public GetuiPushException(String message) {
        super(message);
    }
}

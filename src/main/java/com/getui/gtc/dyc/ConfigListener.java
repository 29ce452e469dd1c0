package com.getui.gtc.dyc;

import java.util.Map;

/**
 * Hears about a config request. Callers implement either pair: onResponse/onError (with onMessage for
 * the raw text), or onSuccess/onFailure, which the first pair hands on to by default.
 */
public interface ConfigListener {

    default void onMessage(String data) {
    }

    default void onResponse(Map<String, String> header, Map<String, String> payload) {
        onSuccess(header, payload);
    }

    default void onError(Exception cause) {
        onFailure(cause == null ? null : String.valueOf(cause.getCause() != null ? cause.getCause() : cause));
    }

    default void onSuccess(Map<String, String> header, Map<String, String> payload) {
    }

    default void onFailure(String errMsg) {
    }
}

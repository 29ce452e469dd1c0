/*
 * A callback that receives a message with its type string; Initializer.init stores it on the
 * session.
 */
package com.zx.module.base;

public interface Listener {
    void onMessage(String type, String message);
}

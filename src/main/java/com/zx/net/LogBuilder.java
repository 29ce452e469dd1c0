/*
 * Wraps a string in a new mutable StringBuilder, and build simply delegates to start.
 */
package com.zx.net;

public class LogBuilder {
    public static StringBuilder start(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder build(String s) {
        return start(s);
    }
}

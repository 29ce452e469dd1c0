/*
 * Creates a new StringBuilder that holds the given string.
 */
package com.zx.net;

public class StringUtil {
    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }
}

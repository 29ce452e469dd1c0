/*
 * Outcome of a reflective call: whether it succeeded, and its value.
 */
package com.meizu.cloud.pushsdk.log.reflect;

public class InvokeResult<T> {
    public boolean success;
    public T value;
}

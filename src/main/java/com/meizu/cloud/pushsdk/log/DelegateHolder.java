/*
 * Holds a required delegate and returns it, unless a non-null override is set, in which case the
 * override is returned instead.
 */
package com.meizu.cloud.pushsdk.log;

import apkmanager.stringen.v1.XorStringCodec;

public class DelegateHolder<T> {
    private T override;
    private T delegate;

    protected DelegateHolder(T delegate) {
        if (delegate == null) {
            throw new RuntimeException(XorStringCodec._se_v1("").intern());
        }
        this.delegate = delegate;
    }

    protected T getDelegate() {
        if (override != null) {
            return override;
        }
        else {
            return this.delegate;
        }
    }
}

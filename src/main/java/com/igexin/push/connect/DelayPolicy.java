package com.igexin.push.connect;

/** Says how long to wait before the next connection attempt. */
public interface DelayPolicy {
    long nextDelay();
}

package com.igexin.push.dns;

/** Told how a host check ended. */
public interface TaskListener {
    void onResult(XfrConfig.Result result, HostEntry target);
}

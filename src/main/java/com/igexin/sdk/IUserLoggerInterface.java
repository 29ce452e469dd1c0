package com.igexin.sdk;

/** The host app's logger that the SDK's log lines are handed to. */
public interface IUserLoggerInterface {
    void log(String message);
}

package com.igexin.log.messaging;

import com.igexin.sdk.IUserLoggerInterface;

/** Hands log lines to the host's logger, keeping them while there is none. */
public interface LogWriter {
    void flushPending();

    void setUserLogger(IUserLoggerInterface userLogger);

    void write(String log);

    void append(String log);
}

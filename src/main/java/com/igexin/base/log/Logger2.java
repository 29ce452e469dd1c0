package com.igexin.base.log;

/** A log sink that can be switched off. */
public interface Logger2 {
    void log(String log);

    void enableLog(boolean enable);

    boolean isEnabled();
}

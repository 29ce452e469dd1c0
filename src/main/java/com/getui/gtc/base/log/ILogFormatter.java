package com.getui.gtc.base.log;

/** Turns a log call into a statement and hands it to a destination. */
public interface ILogFormatter {
    void log(int level, String tag, String message, Throwable t);
}

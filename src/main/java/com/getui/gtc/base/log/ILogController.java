package com.getui.gtc.base.log;

/** Decides whether a log call goes on to its formatter. */
public interface ILogController extends ILogFormatter {
    boolean isLoggable(int priority, String format);
}

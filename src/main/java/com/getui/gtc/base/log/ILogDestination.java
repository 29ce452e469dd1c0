package com.getui.gtc.base.log;

/** Where a formatted log statement ends up. */
public interface ILogDestination {
    void log(int level, String tag, String statement);
}

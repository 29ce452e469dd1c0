package com.huawei.hms.base.log;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * Print the logs to logcat and dispatch them to next.
 */
public class LogcatNode implements LogNode {
    public LogNode next;

    /**
     * Initialize the logger.
     *
     * @param appContext Context implementation.
     * @param moduleName Module name.
     */
    @Override
    public void init(Context appContext, String moduleName) {
        if (next != null) {
            next.init(appContext, moduleName);
        }
    }

    /**
     * Change the next logger of the current logger.
     *
     * @param logger Next logger.
     */
    @Override
    public void setNext(LogNode logger) {
        next = logger;
    }

    /**
     * Print the content to target and change it to next level.
     *
     * @param string Formatted record.
     * @param level Log level.
     * @param tag Log tag.
     * @param msg Log message.
     */
    @Override
    public void println(String string, int level, String tag, String msg) {
        Log.println(level, new StringBuilder(XorStringCodec._se_v1("").intern()).append(tag).toString(), msg);
        if (next != null) {
            next.println(string, level, tag, msg);
        }
    }
}

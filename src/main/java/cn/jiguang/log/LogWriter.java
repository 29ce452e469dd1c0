/*
 * Passes a log call's level, tag, debug flag, numeric level, message and throwable unchanged to
 * ProcessLogger.printLog.
 */
package cn.jiguang.log;

import cn.jiguang.control3.ProcessLogger;

class LogWriter {
    static void log(String logLevel, String tag, boolean isDebug, int level, String msg, Throwable e) {
        ProcessLogger.printLog(logLevel, tag, isDebug, level, msg, e);
    }
}

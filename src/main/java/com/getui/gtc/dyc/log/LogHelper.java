/*
 * Wraps one Logger configured with a fixed tag, file-enable property and file-name suffix, with
 * logcat output off. The static methods forward to it.
 */
package com.getui.gtc.dyc.log;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;

public class LogHelper {
    private Logger logger;

    private LogHelper() {
        logger = new Logger(GtcProvider.context());
        logger.setGlobalTag(XorStringCodec._se_v1("").intern());
        logger.setFileEnableProperty(XorStringCodec._se_v1("").intern());
        logger.setLogcatEnable(false);
        logger.setLogFileNameSuffix(XorStringCodec._se_v1("").intern());
        logger.setStackOffset(1);
    }

    static class LoggerHolder {
        /**
         * Created on first use of any static method through this holder, so GtcProvider.context()
         * must already be available by then.
         */
        private static LogHelper instance = new LogHelper();
    }

    public static Logger getLogger() {
        return LoggerHolder.instance.logger;
    }

    public static void logError(String msg) {
        LoggerHolder.instance.logger.e(msg);
    }

    public static void logWarning(Throwable tr) {
        LoggerHolder.instance.logger.w(tr);
    }

    public static void logException(Throwable tr) {
        LoggerHolder.instance.logger.e(tr);
    }
}

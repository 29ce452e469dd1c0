/*
 * Puts one shared Logger behind many static methods; every call reaches it through the nested
 * holder, whose first use builds the logger from the GtcProvider context. The names fall onto four
 * levels: debug, log, logDebug, logMessage and debugError write with d; info and logInfo with i;
 * warn and logWarning with w; error, errorMessage, logError, logException and logThrowable with e.
 * The Throwable-only overloads of debug, log and info pass a null message.
 */
package com.getui.gtc.logupload;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;

/**
 * The library's own log calls, written to logcat and the property-enabled log file.
 */
public final class Logger2 {
    public final Logger logger;

    private Logger2() {
        // This runs when the holder class is first loaded, so GtcProvider must already hold a
        // context at the first log call.
        logger = new Logger(GtcProvider.context());
        logger.setLogcatEnable(false);
        logger.setStackOffset(1);
    }

    public static final class Holder {
        /**
         * Class initialisation of this holder creates the single instance lazily and without
         * explicit locking.
         */
        private static final Logger2 instance = new Logger2();

        public static Logger2 getInstance() {
            return instance;
        }
    }

    private static Logger logger() {
        return Holder.getInstance().logger;
    }

    public static void debug(String msg) {
        logger().d(msg);
    }

    public static void debug(Throwable t) {
        logger().d(null, t);
    }

    public static void debug(String msg, Throwable t) {
        logger().d(msg, t);
    }

    public static void debugError(String msg, Throwable t) {
        logger().d(msg, t);
    }

    public static void log(String msg) {
        logger().d(msg);
    }

    public static void log(String msg, Throwable t) {
        logger().d(msg, t);
    }

    public static void log(Throwable t) {
        logger().d(null, t);
    }

    public static void logDebug(String msg) {
        logger().d(msg);
    }

    public static void logMessage(String msg) {
        logger().d(msg);
    }

    public static void info(String msg) {
        logger().i(msg);
    }

    public static void info(Throwable t) {
        logger().i(null, t);
    }

    public static void logInfo(String msg) {
        logger().i(msg);
    }

    public static void warn(String msg) {
        logger().w(msg);
    }

    public static void warn(Throwable t) {
        logger().w(t);
    }

    public static void logWarning(String msg) {
        logger().w(msg);
    }

    public static void error(String msg) {
        logger().e(msg);
    }

    public static void error(Throwable t) {
        logger().e(t);
    }

    public static void errorMessage(String msg) {
        logger().e(msg);
    }

    public static void logError(String msg) {
        logger().e(msg);
    }

    public static void logError(Throwable t) {
        logger().e(t);
    }

    public static void logError(String msg, Throwable t) {
        logger().e(msg, t);
    }

    public static void logException(Throwable t) {
        logger().e(t);
    }

    public static void logThrowable(Throwable t) {
        logger().e(t);
    }
}

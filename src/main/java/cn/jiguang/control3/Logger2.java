/*
 * Routes every logging call to ProcessLogger.printLog with a fixed level number matching the
 * android.util.Log constants (2 verbose, 3 debug, 4 info, 5 warn, 6 error), a boolean and an
 * optional throwable. Methods whose names start with file pass false, as does debugWithPrefix, and
 * all others pass true. In each method the first parameter goes to printLog's second position and
 * the second parameter to its fifth; FileLogWriter calls these with a tag first and text second.
 * The short-named methods and the other aliases only forward.
 */
package cn.jiguang.control3;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Logger2 {
    private static Map<Integer, Set<String>> tagFilters = new HashMap<>();
    private static long lastFlushTime = 0L;
    /**
     * Prepended to the second argument by the four WithPrefix methods before it reaches printLog.
     */
    private static String logPrefix = XorStringCodec._se_v1("")
            .intern();


    public static void verbose(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, true, 2, tag, null);
    }

    /**
     * Overload that also forwards a throwable; both fileDebug forms use level 3 and false.
     */
    public static void fileDebug(String message, String tag, Throwable tr) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 3, tag, tr);
    }

    public static void fileVerbose(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 2, tag, null);
    }

    /**
     * The two-argument warn passes null in place of the throwable; both forms use level 5 and
     * true.
     */
    public static void warn(String message, String tag, Throwable tr) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, true, 5, tag, tr);
    }

    public static void debug(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, true, 3, tag, null);
    }

    public static void fileWarn(String message, String tag, Throwable tr) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 5, tag, tr);
    }

    public static void fileDebug(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 3, tag, null);
    }

    public static void error(String message, String tag, Throwable tr) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, true, 6, tag, tr);
    }

    public static void debugWithPrefix(String message, String tag) {
        // The prefix goes onto the second argument, not the first, and the boolean is false
        // although the name does not start with file.
        String logMessage = logPrefix + tag;
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 3, logMessage, null);
    }

    public static void fileError(String message, String tag, Throwable tr) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 6, tag, tr);
    }

    public static void info(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, true, 4, tag, null);
    }

    /**
     * Forwards unchanged to fileError, so it gives level 6 with false.
     */
    public static void fileErrorAlias(String message, String tag, Throwable tr) {
        fileError(message, tag, tr);
    }

    public static void fileInfo(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 4, tag, null);
    }

    public static void fileInfoWithPrefix(String message, String tag) {
        String logMessage = logPrefix + tag;
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 4, logMessage, null);
    }

    public static void warn(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, true, 5, tag, null);
    }

    public static void fileWarn(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 5, tag, null);
    }

    public static void fileWarnWithPrefix(String message, String tag) {
        String logMessage = logPrefix + tag;
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 5, logMessage, null);
    }

    public static void error(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, true, 6, tag, null);
    }

    public static void fileError(String message, String tag) {
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 6, tag, null);
    }

    public static void fileErrorWithPrefix(String message, String tag) {
        String logMessage = logPrefix + tag;
        ProcessLogger.printLog(XorStringCodec._se_v1("").intern(), message, false, 6, logMessage, null);
    }

    /**
     * d, w and v forward to debug, warn and verbose, giving levels 3, 5 and 2, each with true.
     */
    public static void d(String message, String tag) {
        debug(message, tag);
    }

    public static void w(String message, String tag) {
        warn(message, tag);
    }

    public static void v(String message, String tag) {
        verbose(message, tag);
    }

    /**
     * Forwards to info, so level 4 with true.
     */
    public static void notice(String message, String tag) {
        info(message, tag);
    }

    /**
     * log and logThrowable both forward to warn with the throwable, level 5 with true.
     */
    public static void log(String message, String tag, Throwable tr) {
        warn(message, tag, tr);
    }

    public static void logThrowable(String message, String tag, Throwable tr) {
        warn(message, tag, tr);
    }

    /**
     * Unlike log and logThrowable, this uses fileWarn, so the boolean is false while the level
     * stays 5.
     */
    public static void recordThrowable(String message, String tag, Throwable tr) {
        fileWarn(message, tag, tr);
    }
}

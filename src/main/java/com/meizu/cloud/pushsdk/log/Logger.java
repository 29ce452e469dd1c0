/*
 * Logging contract for the SDK: leveled tag-and-message calls, a throwable variant, a log
 * directory, flushing (optionally asynchronous) and a debug switch.
 */
package com.meizu.cloud.pushsdk.log;

public interface Logger {
    void setLogDirectory(String directory);

    void logDebug(String tag, String message);

    void logInfo(String tag, String message);

    void logWarn(String tag, String message);

    void logError(String tag, String message);

    void logThrowable(String tag, String message, Throwable throwable);

    void flush(boolean async);

    boolean isDebugEnabled();

    void setDebugEnabled(boolean debug);
}

package com.huawei.hms.base.log;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * Base logger simply prints logs by printers.
 */
public class LogAdaptor {
    public String moduleName;

    public int level = Log.INFO;

    public LogNode printer = new LogcatNode();

    /**
     * Get the log printer.
     *
     * @return The current log printer.
     */
    public LogNode getPrinter() {
        return printer;
    }

    /**
     * Create LogRecord.
     *
     * @param level Log level.
     * @param tag Log tag.
     * @param message Log message.
     * @param throwable Throwable to append.
     * @return The created log record.
     */
    public final LogRecord createRecord(int level, String tag, String message, Throwable throwable) {
        LogRecord record = new LogRecord(8, moduleName, level, tag);
        record.append(message);
        record.append(throwable);
        return record;
    }

    /**
     * Print details of log.
     *
     * @param level Log level defined in Log, e.g. Log.INFO.
     * @param tag Log tag.
     * @param message Log message.
     */
    public void println(int level, String tag, String message) {
        if (a(level)) {
            LogRecord record = createRecord(level, tag, message, null);
            printer.println(record.getHeader() + record.getBody(), level, tag, message);
        }
    }

    /**
     * Initializes for the logger.
     *
     * @param appContext Context implementation.
     * @param level      Log level defined in Log, e.g. Log.INFO.
     * @param moduleName Module name.
     */
    public void init(Context appContext, int level, String moduleName) {
        this.level = level;
        this.moduleName = moduleName;
        printer.init(appContext, XorStringCodec._se_v1("").intern());
    }

    /**
     * Replaces the default chained log printer.
     *
     * @param printer Log printer.
     */
    public void setPrinter(LogNode printer) {
        this.printer = printer;
    }

    /**
     * Print info log.
     *
     * @param tag Log tag.
     * @param message Log message.
     */
    public void a(String tag, String message) {
        LogRecord record = createRecord(Log.INFO, tag, message, null);
        printer.println(record.getHeader() + "\n" + record.getBody(), Log.INFO, tag, message);
    }

    /**
     * Check the log level.
     *
     * @param level Log level.
     * @return True if the level is at least the configured level.
     */
    public boolean a(int level) {
        return level >= this.level;
    }

    /**
     * Print throwable.
     *
     * @param level Log level.
     * @param tag Log tag.
     * @param message Log message.
     * @param throwable Throwable to print.
     */
    public void println(int level, String tag, String message, Throwable throwable) {
        if (a(level)) {
            LogRecord record = createRecord(level, tag, message, throwable);
            printer.println(
                    record.getHeader() + record.getBody(),
                    level,
                    tag,
                    message + "\n" + Log.getStackTraceString(throwable));
        }
    }
}

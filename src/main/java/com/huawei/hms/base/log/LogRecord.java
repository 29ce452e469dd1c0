package com.huawei.hms.base.log;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Log record contains a record to be logged and provides the methods to build and access the log record.
 */
public class LogRecord {
    public final StringBuilder message = new StringBuilder();

    public String tag;

    public String module = XorStringCodec._se_v1("").intern();

    public long timestamp = 0;

    public long threadId = 0;

    public String fileName;

    public int lineNumber;

    public int pid;

    public int level;

    public int lastStackDepth;

    /**
     * Initializes a new instance of log record.
     *
     * @param lastStackDepth Last stack depth.
     * @param tag      Instance tag.
     * @param level    Log level.
     * @param module   Module name.
     */
    public LogRecord(int lastStackDepth, String tag, int level, String module) {
        this.lastStackDepth = lastStackDepth;
        this.tag = tag;
        this.level = level;
        if (null != module) {
            this.module = module;
        }
        captureCallerInfo();
    }

    /**
     * Get the name of a log level.
     *
     * @param level Log level.
     * @return String containing the name of the level.
     */
    public static String getLevelName(int level) {
        switch (level) {
            case Log.DEBUG:
                return XorStringCodec._se_v1("").intern();
            case Log.INFO:
                return XorStringCodec._se_v1("").intern();
            case Log.WARN:
                return XorStringCodec._se_v1("").intern();

            case Log.ERROR:
                return XorStringCodec._se_v1("").intern();
            default:
                return String.valueOf(level);
        }
    }

    /**
     * Append this msg.
     *
     * @param msg Content to append.
     * @return LogRecord.
     */
    public <T> LogRecord append(T msg) {
        message.append(msg);
        return this;
    }

    /**
     * Append a throwable to this log record.
     *
     * @param throwable Throwable to append.
     * @return LogRecord.
     */
    public LogRecord append(final Throwable throwable) {
        append(Character.valueOf('\n'));
        append(Log.getStackTraceString(throwable));
        return this;
    }

    /**
     * Get log record string.
     *
     * @return String format of record.
     */
    public String getBody() {
        return appendBody(new StringBuilder()).toString();
    }

    /**
     * Append the content of the record.
     *
     * @param builder StringBuilder needs to append.
     * @return StringBuilder.
     */
    public final StringBuilder appendBody(StringBuilder builder) {
        builder.append(' ');
        builder.append(message.toString());
        return builder;
    }

    /**
     * Captures the current time, the id of current thread, the id of process
     * and the file name and line number of the caller.
     */
    public final LogRecord captureCallerInfo() {
        timestamp = System.currentTimeMillis();
        final Thread currentThread = Thread.currentThread();
        threadId = currentThread.getId();
        pid = android.os.Process.myPid();
        final StackTraceElement[] elements = currentThread.getStackTrace();
        // Capture the file name and line number.
        if (elements.length > lastStackDepth) {
            final StackTraceElement caller = elements[lastStackDepth];
            fileName = caller.getFileName();
            lineNumber = caller.getLineNumber();
        }
        return this;
    }

    /**
     * Append information including：
     * time  the date
     * levelName  the name of the level
     * module
     * tag
     * pid   the id of process
     * threadId   the id of current thread
     * fileName    the name of the file
     * lineNumber  the used line number
     *
     * @param builder StringBuilder needs to append.
     * @return StringBuilder.
     */
    public final StringBuilder appendHeader(StringBuilder builder) {
        final Locale locale = Locale.getDefault();
        final String pattern = XorStringCodec._se_v1("").intern();
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        final String time = formatter.format(Long.valueOf(timestamp));
        final String levelName = getLevelName(level);
        builder.append('[');
        builder.append(time).append(' ').append(levelName).append('/').append(module).append('/').append(tag);
        builder.append(' ').append(pid).append(':').append(threadId).append(' ');
        builder.append(fileName).append(':').append(lineNumber);
        builder.append(']');
        return builder;
    }

    /**
     * Get header of record.
     *
     * @return A String containing the header of record.
     */
    public String getHeader() {
        return appendHeader(new StringBuilder()).toString();
    }

    /**
     * Get log record string.
     *
     * @return String format of record.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return appendBody(appendHeader(new StringBuilder())).toString();
    }
}

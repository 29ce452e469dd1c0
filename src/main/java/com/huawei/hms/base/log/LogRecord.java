package com.huawei.hms.base.log;

import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Log record contains a record to be logged and provides the methods to build and access the log record.
 */
public class LogRecord {
    public final StringBuilder a = new StringBuilder();

    public String b;

    public String c = XorStringCodec._se_v1("").intern();

    public long e = 0;

    public long f = 0;

    public String g;

    public int i;

    public int h;

    public int d;

    public int j;

    /**
     * Initializes a new instance of log record.
     *
     * @param lastStackDepth Last stack depth.
     * @param tag      Instance tag.
     * @param level    Log level.
     * @param module   Module name.
     */
    public LogRecord(int lastStackDepth, String tag, int level, String module) {
        this.j = lastStackDepth;
        this.b = tag;
        this.d = level;
        if (null != module) {
            this.c = module;
        }
        b();
    }

    /**
     * Get the name of a log level.
     *
     * @param level Log level.
     * @return String containing the name of the level.
     */
    public static String a(int level) {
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
    public <T> LogRecord a(T msg) {
        a.append(msg);
        return this;
    }

    /**
     * Append a throwable to this log record.
     *
     * @param throwable Throwable to append.
     * @return LogRecord.
     */
    public LogRecord a(final Throwable throwable) {
        a(Character.valueOf('\n'));
        a(Log.getStackTraceString(throwable));
        return this;
    }

    /**
     * Get log record string.
     *
     * @return String format of record.
     */
    public String a() {
        return a(new StringBuilder()).toString();
    }

    /**
     * Append the content of the record.
     *
     * @param builder StringBuilder needs to append.
     * @return StringBuilder.
     */
    public final StringBuilder a(StringBuilder builder) {
        builder.append(' ');
        builder.append(a.toString());
        return builder;
    }

    /**
     * Captures the current time, the id of current thread, the id of process
     * and the file name and line number of the caller.
     */
    public final LogRecord b() {
        e = System.currentTimeMillis();
        final Thread currentThread = Thread.currentThread();
        f = currentThread.getId();
        h = android.os.Process.myPid();
        final StackTraceElement[] elements = currentThread.getStackTrace();
        // Capture the file name and line number.
        if (elements.length > j) {
            final StackTraceElement caller = elements[j];
            g = caller.getFileName();
            i = caller.getLineNumber();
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
    public final StringBuilder b(StringBuilder builder) {
        final Locale locale = Locale.getDefault();
        final String pattern = XorStringCodec._se_v1("").intern();
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        final String time = formatter.format(Long.valueOf(e));
        final String levelName = a(d);
        builder.append('[');
        builder.append(time).append(' ').append(levelName).append('/').append(c).append('/').append(b);
        builder.append(' ').append(h).append(':').append(f).append(' ');
        builder.append(g).append(':').append(i);
        builder.append(']');
        return builder;
    }

    /**
     * Get header of record.
     *
     * @return A String containing the header of record.
     */
    public String c() {
        return b(new StringBuilder()).toString();
    }

    /**
     * Get log record string.
     *
     * @return String format of record.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return a(b(new StringBuilder())).toString();
    }
}

/*
 * Formats each call into one full log line and passes it to the wrapped destination. The line
 * holds the time, process id, process name, a label for the level, the tag joined with the
 * caller's class and method, and then the message. The caller is read from the current thread's
 * stack at depth stackIndex. The message gets either the throwable's stack trace or the caller's
 * line tag, and text that passes a marker check and parses as JSON is re-indented.
 */
package com.getui.gtc.base.log.format;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.log.ILogDestination;
import com.getui.gtc.base.log.ILogFormatter;
import com.getui.gtc.base.log.wrapper.DestinationWrapper;
import com.getui.gtc.base.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DetailedLogFormatter implements ILogFormatter {
    private final ILogDestination destination;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.getDefault());
    public String defaultTag = "";
    private String processName = "";
    /**
     * Index of the stack frame treated as the caller, counted from getStackTrace through the
     * logging layers, so adding or removing a wrapping layer means changing it. An index past the
     * stack's end is caught and yields an empty tag.
     */
    public int stackIndex = 8;

    /**
     * Keeps the class name after the last occurrence of the separator string, or the whole name
     * when there is none, and formats it with the method name.
     */
    private String buildMethodTag() {
        try {
            StackTraceElement element = Thread.currentThread().getStackTrace()[stackIndex];
            String s = element.getClassName();
            int last = s.lastIndexOf(XorStringCodec._se_v1("").intern());
            String tag = String.format(XorStringCodec._se_v1("").intern(), new Object[] {
                    last < 0 ? s : s.substring(last + 1),
                    element.getMethodName()
            });

            return tag;
        } catch (Throwable ignored) {}

        return "";
    }

    /**
     * Null or empty text without a throwable becomes a placeholder string. Trimming happens before
     * the marker checks, so surrounding whitespace does not defeat them. Text that fails to parse
     * stays unchanged, and toString(2) indents by two spaces.
     */
    private String buildMessage(String message, Throwable t) {
        if (t != null && message != null) message += XorStringCodec._se_v1("").intern() + stackTraceToString(t);
        if (t != null && message == null) message = stackTraceToString(t);
        message = (TextUtils.isEmpty(message) ? XorStringCodec._se_v1("").intern() : message).trim();

        if (message.startsWith(XorStringCodec._se_v1("").intern()) && message.endsWith(XorStringCodec._se_v1("").intern())) {
            try {
                JSONObject jo = new JSONObject(message);
                message = jo.toString(2);
            } catch (Throwable ignored) {}
        }

        if (message.startsWith(XorStringCodec._se_v1("").intern()) && message.endsWith(XorStringCodec._se_v1("").intern())) {
            try {
                JSONArray ja = new JSONArray(message);
                message = ja.toString(2);
            } catch (Throwable ignored) {}
        }

        String lineTag = buildLineTag();
        // With a throwable the stack trace already shows the location, so the line tag is appended
        // only when there is none.
        return t != null ? message : message + XorStringCodec._se_v1("").intern() + lineTag;
    }

    private static String stackTraceToString(Throwable e) {
        if (e == null) {
            return "";
        }
        Throwable th;
        for (th = e; th != null; th = th.getCause()) { }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The writer has no auto-flush, so the flush below is needed before the buffer is read.
        PrintWriter writer = new PrintWriter(output, false);
        e.printStackTrace(writer);
        writer.flush();
        return output.toString();
    }
    
    /**
     * getLineNumber is negative when the frame has no line information, and that value is
     * formatted as is.
     */
    private String buildLineTag() {
        try {
            final StackTraceElement element = Thread.currentThread().getStackTrace()[stackIndex];
            final String s = element.getClassName();
            final int last = s.lastIndexOf(XorStringCodec._se_v1("").intern());
            final String tag = String.format(XorStringCodec._se_v1("").intern(), new Object[] {
                last < 0 ? s + XorStringCodec._se_v1("").intern() : s.substring(last + 1) + XorStringCodec._se_v1("").intern(),
                element.getLineNumber()
            });

            return tag;
        } catch (Throwable ignored) {}

        return "";
    }

    /**
     * Levels 1 to 5 each get their own label, and any other value gets the default label.
     */
    @Override
    public final void log(int level, String tag, String message, Throwable t) {
        String logStatement = "";

        logStatement += dateFormat.format(new Date()) + XorStringCodec._se_v1("").intern();
        logStatement += android.os.Process.myPid() + XorStringCodec._se_v1("").intern();
        logStatement += processName + XorStringCodec._se_v1("").intern();
        switch (level) {
            case 1: {
                logStatement += XorStringCodec._se_v1("").intern();
                break;
            }

            case 2: {
                logStatement += XorStringCodec._se_v1("").intern();
                break;
            }

            case 3: {
                logStatement += XorStringCodec._se_v1("").intern();
                break;
            }

            case 4: {
                logStatement += XorStringCodec._se_v1("").intern();
                break;
            }

            case 5: {
                logStatement += XorStringCodec._se_v1("").intern();
                break;
            }

            default: {
                logStatement += XorStringCodec._se_v1("").intern();
                break;
            }
        }

        logStatement += XorStringCodec._se_v1("").intern();

        String mTag = buildMethodTag();
        // The argument tag wins over defaultTag; with neither, the method tag stands alone.
        if (!TextUtils.isEmpty(tag)) {
            logStatement += tag + XorStringCodec._se_v1("").intern() + mTag;
        } else if (!TextUtils.isEmpty(defaultTag)) {
            logStatement += defaultTag + XorStringCodec._se_v1("").intern() + mTag;
        } else {
            logStatement += mTag;
        }

        logStatement += XorStringCodec._se_v1("").intern();
        logStatement += buildMessage(message, t);

        if (!logStatement.endsWith(XorStringCodec._se_v1("").intern())) {
            logStatement += XorStringCodec._se_v1("").intern();
        }

        // The destination receives the original tag argument, not the composed one, which is
        // already inside the statement.
        this.destination.log(level, tag, logStatement);
    }

    public DetailedLogFormatter(ILogDestination destination) {
        this.destination = DestinationWrapper.wrap(destination);

        // Read once here, so every line from this formatter carries the same process name.
        this.processName = CommonUtil.getProcessName();
    }
}

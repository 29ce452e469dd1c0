/*
 * Each level method passes its Android log level to one shared printer, which formats the message,
 * falls back when the format fails, and appends a stack trace when one is given.
 */
package com.huawei.hms.framework.common;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Log helper of the network framework: formats the message with its arguments and prints it to logcat.
 * A Throwable given as the last argument is printed with its stack trace.
 */
public class Logger {

    public static void v(String tag, Object msg, Object... args) {
        println(Log.VERBOSE, tag, msg, args);
    }

    public static void d(String tag, Object msg, Object... args) {
        println(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, Object msg, Object... args) {
        println(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, Object msg, Object... args) {
        println(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, Object msg, Object... args) {
        println(Log.ERROR, tag, msg, args);
    }

    private static void println(int level, String tag, Object msg, Object... args) {
        Throwable throwable = null;
        // Only the last argument is checked for a Throwable. It is still passed to String.format
        // as well, so it can also fill a %s in the message.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        String text = String.valueOf(msg);
        if (args != null && args.length > 0) {
            try {
                // Locale.ROOT keeps numbers formatted the same whatever the device locale is.
                text = String.format(Locale.ROOT, text, args);
            } catch (IllegalFormatException e) {
                StringBuilder sb = new StringBuilder(text);
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
                text = sb.toString();
            }
        }
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        // A null tag is replaced by an empty tag before printing.
        Log.println(level, tag == null ? "" : tag, text);
    }
}

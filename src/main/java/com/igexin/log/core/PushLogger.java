/*
 * Wraps one lazily created Logger from the gtc base library behind static helpers that never
 * throw. The constructor configures the logger (global tag, logcat off, file name suffix, stack
 * offset, file-enable property) and fills filteredTags. If any step throws, the rest of the setup
 * is skipped and logger may stay null. Each helper checks logger for null, and the tagged ones
 * also drop null or filtered tags, before routing to logcat, debug or error output, or the file
 * log, swallowing every Throwable.
 */
package com.igexin.log.core;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.log.Logger;
import com.igexin.push.config.PushConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地日志工具。
 */
public class PushLogger {
    /**
     * Tags whose messages the tagged helpers drop; filled once by the constructor.
     */
    private static final List<String> filteredTags = new ArrayList<>();
    /**
     * volatile so that a thread in the unsynchronized first check of getInstance never sees a
     * half-built instance.
     */
    private static volatile PushLogger instance = null;
    /**
     * Null when the constructor failed before or while creating the Logger, so every helper checks
     * it first.
     */
    public volatile Logger logger;

    private PushLogger() {
        // Failures are swallowed, so getInstance still returns an object and callers may then see
        // a null or partly configured logger.
        try {
            Context context = GtcProvider.context();
            logger = new Logger(context);
            logger.setGlobalTag(XorStringCodec.xorTransform("").intern());
            logger.setLogcatEnable(false);
            logger.setLogFileNameSuffix(XorStringCodec.xorTransform("").intern());
            logger.setStackOffset(1);
            logger.setFileEnableProperty(XorStringCodec.xorTransform("").intern());
            filteredTags.add(XorStringCodec.xorTransform("").intern());
            filteredTags.add(XorStringCodec.xorTransform("").intern());
        } catch (Throwable e) {
        }
    }

    public static PushLogger getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building a logger.
            synchronized (PushLogger.class) {
                if (instance == null) {
                    instance = new PushLogger();
                }
            }
        }
        return instance;
    }

    private static void infoLogcat(String tag, String msg) {
        try {
            if (getInstance().logger != null) {
                // The tag is used only for filtering and is not written, since logcat receives a
                // null tag and only msg.
                if (tag != null && !filteredTags.contains(tag)) {
                    getInstance().logger.logcat(Log.INFO, null, msg, null);
                }
            }
        } catch (Throwable e) {
        }
    }

    private static void debugLogcat(String tag, String msg) {
        try {
            if (getInstance().logger != null) {
                if (tag != null && !filteredTags.contains(tag)) {
                    getInstance().logger.logcat(Log.DEBUG, null, msg, null);
                }
            }
        } catch (Throwable e) {
        }
    }

    private static void verboseLogcat(String tag, String msg) {
        try {
            if (getInstance().logger != null) {
                if (tag != null && !filteredTags.contains(tag)) {
                    getInstance().logger.logcat(Log.VERBOSE, null, msg, null);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void debugTagged(String tag, String msg) {
        try {
            if (getInstance().logger != null) {
                if (tag != null && !filteredTags.contains(tag)) {
                    // The tag is folded into the text: tag, then a fixed joining string, then msg.
                    getInstance().logger.d(tag + XorStringCodec.xorTransform("").intern() + msg);
                }
            }
        } catch (Throwable e) {
        }
    }

    public static void errorTagged(String tag, String msg) {
        try {
            if (getInstance().logger != null) {
                if (tag != null && !filteredTags.contains(tag)) {
                    getInstance().logger.e(tag + XorStringCodec.xorTransform("").intern() + msg);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Unlike the tagged helpers, no tag filter applies here.
     */
    public static void logException(Throwable e) {
        try {
            if (getInstance().logger != null) {
                getInstance().logger.e(e);
            }
        } catch (Throwable ex) {
        }
    }

    private static Logger getLogger() {
        return getInstance().logger;
    }

    public static void filelogFormatted(String template, Object... format) {
        try {
            if (getInstance().logger != null) {
                String msg = template;
                // Formatting only when arguments are given lets a template with a bare % pass
                // through unchanged. With arguments, a bad format throws IllegalFormatException,
                // which is caught and the line dropped.
                if (format.length > 0) {
                    msg = String.format(msg, format);
                }
                getInstance().logger.filelog(1, null, msg, null);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void filelogError(String msg, Throwable e) {
        // String concatenation uses e.toString(), or the text null for a null e; the throwable
        // itself then goes through logException.
        filelogFormatted(msg + e);
        logException(e);
    }

    public static void setEnabled(boolean enabled) {
        try {
            // The flag only reaches PushConfig. The logger itself is reset to logcat off and to
            // the same file-enable property as in the constructor, whatever the argument.
            PushConfig.setLogEnabled(enabled);
            if (getInstance().logger != null) {
                getInstance().logger.setLogcatEnable(false);
                getInstance().logger.setFileEnableProperty(XorStringCodec.xorTransform("").intern());
            }
        } catch (Throwable e) {
        }
    }
}
